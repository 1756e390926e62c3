package io.straas.android.sdk.streaming.internal;

/**
 * The status of a live event, as the service's JSON names it.
 */
public enum LiveEventStatus {
    /**
     * Lowercase, so the constant names equal the JSON values that Moshi reads and writes.
     */
    ready,
    ended
}
