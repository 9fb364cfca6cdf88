package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;

/**
 * ILLMStreamingCallback: the service reports each new piece of text or thought on it
 * (transaction 2: kind, then text).
 */
public interface zzbm extends IInterface {
}
