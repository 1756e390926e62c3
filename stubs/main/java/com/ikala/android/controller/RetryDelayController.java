/*
 * Stand-in for the maker's retry-controller library, which is not served anywhere: a small working
 * replacement written from StreamManager's calls.
 */
package com.ikala.android.controller;

import android.os.Handler;

/**
 * Runs a {@link Retriable} again, at once or after a delay, up to a maximum count of delayed
 * retries. Delayed retries run on the Looper of the thread that made the controller.
 */
public class RetryDelayController {
    private final Retriable retriable;
    private final Handler handler = new Handler();
    private final Runnable attempt = new Runnable() {
        @Override
        public void run() {
            retriable.retry();
        }
    };
    private boolean exponentialBackoff;
    private int maxCount;
    private long baseRetryInterval;
    private int count;

    public RetryDelayController(Retriable retriable) {
        this.retriable = retriable;
    }

    public void enableExponentialBackoff(boolean enable) {
        exponentialBackoff = enable;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setBaseRetryInterval(long millis) {
        baseRetryInterval = millis;
    }

    /**
     * Whether fewer delayed retries than the maximum count were made.
     */
    public boolean canRetry() {
        return count < maxCount;
    }

    /**
     * Runs the retriable now; it does not count.
     */
    public void retryImmediately() {
        retriable.retry();
    }

    /**
     * Runs the retriable after the interval (base x 2^n with backoff, n the retries made so far)
     * and counts one.
     */
    public void retry() {
        long delay = exponentialBackoff ? baseRetryInterval << count : baseRetryInterval;
        count++;
        handler.postDelayed(attempt, delay);
    }

    /**
     * Cancels a pending retry and starts the count again.
     */
    public void stop() {
        handler.removeCallbacks(attempt);
        count = 0;
    }
}
