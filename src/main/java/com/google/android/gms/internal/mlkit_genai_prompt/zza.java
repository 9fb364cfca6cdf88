/*
 * Adds nothing to zzazv; its one constructor passes the given zzbaa to the superclass.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zza extends zzazv
{
    public zza(final zzbaa generatedMessage) {
        super(generatedMessage);
    }
}
