package com.google.mlkit.genai.common;

/**
 * A failure of the prompt client, with its error code (0 when unknown, negative for client-side
 * causes).
 */
public class GenAiException extends Exception {
    private final int errorCode;

    public GenAiException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** Wraps a cause under the given code, with the cause's message. */
    public GenAiException(Throwable cause, int errorCode) {
        this(errorCode, cause.getMessage(), cause);
    }

    /**
     * Wraps a service error under its code; the service error keeps its own code and type, which
     * the callers pass again as the last two arguments.
     */
    public GenAiException(Throwable serviceError, int errorCode, int serviceCode, int serviceType) {
        this(errorCode, serviceError.getMessage(), serviceError);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
