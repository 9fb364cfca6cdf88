package com.google.mlkit.common.internal;

/**
 * The component registry the prompt clients are made with. The prompt client reads nothing
 * from it.
 */
public final class zzc {
}
