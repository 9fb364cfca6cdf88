/*
 * Value type with no fields: every zzaxu equals every other, hashCode returns a fixed constant so
 * equal objects share a hash, and toString reports library genai-prompt with enableFirelog true
 * and event type 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzaxu {
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzaxu) {
            ((zzaxu) obj).getClass();
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return 146096962;
    }

    public final String toString() {
        return "MLKitLoggingOptions{libraryName=genai-prompt, enableFirelog=" + String.valueOf(true) + ", firelogEventType=" + String.valueOf(1) + "}";
    }
}
