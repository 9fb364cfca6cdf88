package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.ArrayList;
import java.util.stream.Collector;

/**
 * Collectors into unmodifiable collections.
 */
public final class zznn {
    /** Collects a stream into an unmodifiable list. */
    public static final Collector zza = Collector.of(ArrayList::new, ArrayList::add, (left, right) -> {
        ((ArrayList) left).addAll((ArrayList) right);
        return left;
    }, list -> zzof.zzq((ArrayList) list));

    private zznn() {
    }
}
