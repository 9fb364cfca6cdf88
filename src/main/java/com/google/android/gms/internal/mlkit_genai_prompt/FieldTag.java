package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The field tag (zzrk) as the ProtoTagEncoder classes make it.
 */
public final class FieldTag extends zzrk implements EncodedMessage {
    public FieldTag(int tag) {
        super(tag);
    }
}
