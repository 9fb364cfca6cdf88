package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The field tag property (zzrp) as the ProtoTagEncoder classes key it.
 */
public interface EncodedMessage extends zzrp {
}
