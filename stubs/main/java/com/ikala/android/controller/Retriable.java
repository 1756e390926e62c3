/*
 * Stand-in for the maker's retry-controller library, which is not served anywhere: a small working
 * replacement written from StreamManager's calls.
 */
package com.ikala.android.controller;

/**
 * One attempt of the work that a {@link RetryDelayController} repeats.
 */
public interface Retriable {
    void retry();
}
