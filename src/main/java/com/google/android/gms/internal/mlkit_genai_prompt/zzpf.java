package com.google.android.gms.internal.mlkit_genai_prompt;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An unmodifiable map that keeps the order its entries were given in.
 */
public final class zzpf extends AbstractMap implements Serializable {
    /** The empty map. */
    public static final zzpf zza = new zzpf(new LinkedHashMap());
    private final LinkedHashMap map;

    private zzpf(LinkedHashMap map) {
        this.map = map;
    }

    /** The entries of the map, in its order; an unmodifiable map is kept. */
    public static zzpf zzd(Map entries) {
        if (entries instanceof zzpf) {
            return (zzpf) entries;
        }
        return entries.isEmpty() ? zza : new zzpf(new LinkedHashMap(entries));
    }

    @Override
    public zzom entrySet() {
        List entries = new ArrayList();
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            entries.add(new AbstractMap.SimpleImmutableEntry(e.getKey(), e.getValue()));
        }
        return zzom.zzb(entries.toArray());
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }
}
