package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.function.Function;

/**
 * Converts parcels read from the service into the client's values.
 */
public final class zzbt implements Function {
    /** A citation parcel to its citation source. */
    public static final zzbt zza$1 = new zzbt();

    private zzbt() {
    }

    @Override
    public final Object apply(Object obj) {
        ParcelableIntStringPair citation = (ParcelableIntStringPair) obj;
        return new zzho(citation.firstString, citation.secondString, citation.firstInt, citation.secondInt);
    }
}
