package io.straas.android.sdk.streaming.interfaces;

import io.straas.android.sdk.streaming.error.StreamError;

/**
 * Hears what happens to a stream. Called on the thread that made the StreamManager.
 */
public interface EventListener {
    void onStreaming(String eventId);

    void onFinished();

    /**
     * Two overloads differ only in the first parameter, so a call that passes a literal null there
     * needs a cast to choose one.
     */
    void onError(Exception exception, String eventId);

    void onError(StreamError error, String eventId);
}
