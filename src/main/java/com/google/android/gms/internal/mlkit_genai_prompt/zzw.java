/*
 * Builder for a zzcd message: setters store the role and type and record each in the zzh bitmask,
 * and zzj checks the required bits and per-type rules before returning the built object.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Objects;

public final class zzw {
    public int role;
    public String zzb;
    public int type;
    public zzdr zzg;
    /* Bit 1: role set, bit 2: type set, bit 4: writeImageEmbedding set. */
    public byte zzh;

    public final void zza(int role) {
        this.role = role;
        this.zzh = (byte) (1 | this.zzh);
    }

    public final void zzd(int type) {
        this.type = type;
        this.zzh = (byte) (this.zzh | 2);
    }

    public final zzcd zzj() {
        int i = this.zzh;
        // The value 7 means bits 1, 2 and 4 are all set. Otherwise the message lists each missing
        // name in order; for example zzh 3 gives "Missing required properties:
        // writeImageEmbedding".
        if (i != 7) {
            StringBuilder sb = new StringBuilder();
            if ((i & 1) == 0) {
                sb.append(" role");
            }
            if ((this.zzh & 2) == 0) {
                sb.append(" type");
            }
            if ((this.zzh & 4) == 0) {
                sb.append(" writeImageEmbedding");
            }
            String valueOf = String.valueOf(sb.toString());
            throw new IllegalStateException("Missing required properties:".concat(valueOf));
        }
        // The object is built before the type checks, which only decide whether it is returned or
        // an exception is thrown.
        zzcd promptRequest = new zzcd(this.role, this.zzb, null, this.type, null, false, null, null, null, null, null, this.zzg);
        switch (this.type) {
            case 0:
                // Type 0 requires the text zzb to be present.
                Objects.requireNonNull(this.zzb);
                break;
            case 1:
                throw null;
            case 2:
                throw null;
            case 3:
                throw null;
            case 4:
                throw null;
            case 5:
                throw null;
            case 6:
                throw null;
            case 7:
                throw null;
            case 8:
                // Type 8 requires zzg, and only role 2 is accepted, the role the message calls
                // SYSTEM.
                Objects.requireNonNull(this.zzg);
                if (this.role != 2) {
                    throw new IllegalArgumentException("Tools can only be set for SYSTEM messages, but got role: " + this.role);
                }
                break;
            default:
                // Any type outside 0 to 8 is rejected.
                throw new IllegalStateException("Unknown type: " + this.type);
        }
        return promptRequest;
    }
}
