/*
 * Abstract base joining zab to zzat; each subclass gets a zab built with null and 0, and
 * $r8$clinit stays 0.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.android.gms.internal.base.zab;

public abstract class zzas extends zab implements zzat {
    public static final int $r8$clinit;

    static {
        $r8$clinit = 0;
    }

    protected zzas() {
        super(null, 0);
    }
}
