package androidx.startup;

/**
 * Thrown where a value matches none of the cases the code knows.
 */
public final class StartupException extends RuntimeException {
    public StartupException() {
        super();
    }
}
