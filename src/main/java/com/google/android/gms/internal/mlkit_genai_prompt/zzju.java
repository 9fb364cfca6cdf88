/*
 * Maps a value kind code to the upper-case name used in the UnsupportedOperationException messages
 * of zzjj's accessors.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzju {

    public static String zza(int kind) {
        switch (kind) {
            case 1:
                return "STRINGVALUE";
            case 2:
                return "BOOLVALUE";
            case 3:
                return "INTVALUE";
            case 4:
                return "DOUBLEVALUE";
            case 5:
                return "LISTVALUE";
            case 6:
                return "LONGVALUE";
            // Any code outside 1 to 6, including 7 for maps, yields MAPVALUE.
            default:
                return "MAPVALUE";
        }
    }
}
