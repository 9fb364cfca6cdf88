package androidx.core.provider;

/**
 * Holds the type zzhw keeps an array of.
 */
public final class FontsContractCompat {
    private FontsContractCompat() {
    }

    /** A font found for a request; zzhw only stores these. */
    public static final class FontInfo {
    }
}
