/*
 * Builder for a zzcw schema. zza records the required type, and zzu checks that every required
 * name is a key of properties, converts the optional lists with zzof.zzq, and packs each nested
 * property schema into a Bundle before building the result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class zzz {
    public int type;
    public String title;
    public String zzc;
    public List enumValues;
    public zzcw zzf;
    public List required;
    public List zzq;
    public List additionalProperties;
    public String zzs;
    public Map properties;
    public byte presenceBits;

    public final void zza(int type) {
        this.type = type;
        // The only tracked property, so this assigns the flag directly instead of OR-ing bits.
        this.presenceBits = (byte) 1;
    }

    public final zzcw zzu() {
        Bundle bundle;
        // Only the type is mandatory; all other fields may stay null.
        if (this.presenceBits != 1) {
            throw new IllegalStateException("Missing required properties: type");
        }
        int i = this.type;
        String str = this.title;
        String str2 = this.zzc;
        List list = this.enumValues;
        zzcw schema = this.zzf;
        List list2 = this.required;
        List items = this.zzq;
        List additional = this.additionalProperties;
        String str3 = this.zzs;
        Map mapValue = this.properties;
        // A null or empty required list skips the check. With required ["a"] and properties {"b":
        // ...}, the loop throws "Required property 'a' is not present in properties." A non-empty
        // required list with an empty map fails in the same loop, while a null map fails earlier.
        if (list2 != null && !list2.isEmpty()) {
            if (mapValue == null) {
                throw new IllegalArgumentException("Required property is set but properties are null or empty.");
            }
            Iterator it = list2.iterator();
            while (it.hasNext()) {
                String str4 = (String) it.next();
                if (!mapValue.containsKey(str4)) {
                    StringBuilder sb = new StringBuilder(String.valueOf(str4).length() + 50);
                    sb.append("Required property '");
                    sb.append(str4);
                    sb.append("' is not present in properties.");
                    throw new IllegalArgumentException(sb.toString());
                }
            }
        }
        // Each null list stays null in the result instead of becoming an empty list.
        zzof enumList = list == null ? null : zzof.zzq(list);
        zzof requiredList = list2 == null ? null : zzof.zzq(list2);
        zzof itemsList = items == null ? null : zzof.zzq(items);
        zzof additionalList = additional == null ? null : zzof.zzq(additional);
        // An empty or null properties map yields a null Bundle.
        if (mapValue != null && !mapValue.isEmpty()) {
            bundle = new Bundle();
            Iterator it2 = mapValue.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                zzcw schema4 = (zzcw) entry.getValue();
                String str5 = (String) entry.getKey();
                // Each nested schema is stored as its parcel bytes.
                Bundle bundle3 = new Bundle();
                // The schema is written to a pooled Parcel, copied out with marshall, and the
                // Parcel is recycled before the bytes are stored. The outer Bundle then maps each
                // property name to a sub-Bundle holding those bytes under "schema_data".
                Parcel obtain = Parcel.obtain();
                schema4.writeToParcel(obtain, 0);
                byte[] marshall = obtain.marshall();
                obtain.recycle();
                bundle3.putByteArray("schema_data", marshall);
                bundle.putBundle(str5, bundle3);
            }
        } else {
            bundle = null;
        }
        // title, zzc, zzf and zzs pass through unchanged; the rest of the constructor's slots
        // receive null.
        return new zzcw(i, str, str2, null, enumList, schema, null, null, requiredList, null, null, null, null, null, null, null, itemsList, additionalList, str3, bundle);
    }
}
