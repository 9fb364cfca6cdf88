package com.google.android.gms.internal.mlkit_genai_prompt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schema a reply must follow: a basic type (2 string, 3 number, 4 integer, 5 boolean) and an
 * optional format such as "int64".
 */
public final class zzhx {
    public final int zza;
    public final String zzb;

    public zzhx(int type, String format) {
        this.zza = type;
        this.zzb = format;
    }

    /** The schema as JSON, for the prompt. */
    public final JSONObject schema() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", zza == 2 ? "string" : zza == 3 ? "number" : zza == 4 ? "integer" : zza == 5 ? "boolean" : "object");
            if (zzb != null) {
                json.put("format", zzb);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The schema parcel sent with the request. */
    public final zzcw zzw() {
        zzz builder = zzcw.zzb();
        builder.zza(zza);
        builder.zzs = zzb;
        return builder.zzu();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof zzhx)) {
            return false;
        }
        zzhx other = (zzhx) obj;
        return zza == other.zza && (zzb == null ? other.zzb == null : zzb.equals(other.zzb));
    }

    @Override
    public final int hashCode() {
        return zza * 31 + (zzb == null ? 0 : zzb.hashCode());
    }

    @Override
    public final String toString() {
        return "ResponseSchema{type=" + zza + ", format=" + zzb + "}";
    }
}
