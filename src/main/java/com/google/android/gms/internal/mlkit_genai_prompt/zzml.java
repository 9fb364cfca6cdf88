package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Map;

/**
 * Joins the entries of a map into text.
 */
public final class zzml {
    private zzml() {
    }

    /**
     * Each entry as {@code key=value}, separated by ", ". Values are written as they print; the
     * formatter the caller passes (zzzq id 17) has no formatting case in zzzq.
     */
    public static String zza(Map map, Object formatter) {
        StringBuilder sb = new StringBuilder();
        for (Object entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            Map.Entry e = (Map.Entry) entry;
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
