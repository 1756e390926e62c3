package io.straas.android.sdk.streaming.error;

/**
 * Error codes of stream calls.
 */
public enum StreamError {
    /**
     * Most of these names match a StreamException subclass.
     */
    PARAMETER_NOT_SUPPORT,
    OPERATION_DENIED,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    UNAUTHORIZED_ERROR,
    SERVER_ERROR,
    LIVE_COUNT_LIMIT
}
