/*
 * Mutable builder whose zzu produces a zzhv once every required property is present, or otherwise
 * throws naming each missing one. Object properties count as present when non-null. Primitive ones
 * cannot show absence that way, so each assignment is recorded as a bit in zzs. Fields are public
 * and can be written directly, so the matching bit must be set alongside each primitive.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhu {
    public zzof zza;
    public boolean zzj;
    public zzof zze;
    public zzjt zzr;
    public zzek zzn;
    public zzhx zzp;
    public zzhs zzo;
    public int zzc;
    // Bit set of the primitive properties that have been assigned.
    public short zzs;
    public zzzo zzi;
    public int zzh;
    public int zzg;
    public int zzf;
    public int zzl;
    public int zzk;
    public float zzb;
    public float zzd;
    public int zzm;

    public final zzhv zzu() {
        // 8191 has the low 13 bits set, one per primitive property tested below; zzi, zzo and zzp
        // are never checked and may be null.
        if (this.zzs == 8191) {
            zzof immutableList = this.zza;
            if (immutableList != null) {
                float f = this.zzb;
                int i = this.zzc;
                float f2 = this.zzd;
                zzof immutableList2 = this.zze;
                int i2 = this.zzf;
                int i3 = this.zzg;
                int i4 = this.zzh;
                zzzo samplingConfig = this.zzi;
                boolean z2 = this.zzj;
                int i5 = this.zzk;
                int i6 = this.zzl;
                int i7 = this.zzm;
                zzek userProperties = this.zzn;
                zzjt tools = this.zzr;
                if (immutableList2 != null && userProperties != null && tools != null) {
                    return new zzhv(immutableList, f, i, f2, immutableList2, i2, i3, i4, samplingConfig, z2, i5, i6, i7, userProperties, this.zzo, this.zzp, tools);
                }
            }
        }
        // Reached when any bit is clear or any required object is null; each missing property
        // appends its name with a leading space. For example, zzs of 8190 with all objects set
        // gives "Missing required properties: temperature".
        StringBuilder sb = new StringBuilder();
        if (this.zza == null) {
            sb.append(" messages");
        }
        if ((this.zzs & 1) == 0) {
            sb.append(" temperature");
        }
        if ((this.zzs & 2) == 0) {
            sb.append(" topK");
        }
        if ((this.zzs & 4) == 0) {
            sb.append(" topP");
        }
        if (this.zze == null) {
            sb.append(" stopTokensList");
        }
        if ((this.zzs & 8) == 0) {
            sb.append(" targetReplyLengthMin");
        }
        if ((this.zzs & 16) == 0) {
            sb.append(" targetReplyLengthMax");
        }
        if ((this.zzs & 32) == 0) {
            sb.append(" numSamples");
        }
        if ((this.zzs & 64) == 0) {
            sb.append(" shouldApplySafetyFilter");
        }
        if ((this.zzs & 128) == 0) {
            sb.append(" preferredImageWidth");
        }
        if ((this.zzs & 256) == 0) {
            sb.append(" preferredImageHeight");
        }
        if ((this.zzs & 512) == 0) {
            sb.append(" numSoftTokens");
        }
        if ((this.zzs & 1024) == 0) {
            sb.append(" rngSeed");
        }
        if (this.zzn == null) {
            sb.append(" userProperties");
        }
        if ((this.zzs & 2048) == 0) {
            sb.append(" overrideRequestKind");
        }
        if ((this.zzs & 4096) == 0) {
            sb.append(" enableThinking");
        }
        if (this.zzr == null) {
            sb.append(" tools");
        }
        String valueOf = String.valueOf(sb);
        // The list is never empty here, because the early return is skipped only when something
        // was missing.
        throw new IllegalStateException(valueOf.length() != 0 ? "Missing required properties:".concat(valueOf) : new String("Missing required properties:"));
    }
}
