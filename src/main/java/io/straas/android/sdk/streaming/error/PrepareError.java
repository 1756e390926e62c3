/*
 * Prepare failure kinds; ordinals follow declaration order, so reordering changes them.
 */
package io.straas.android.sdk.streaming.error;

/**
 * Error codes of prepare.
 */
public enum PrepareError {
    OPERATION_DENIED,
    INTERNAL_ERROR,
    CAMERA_INIT_FAIL,
    MICROPHONE_INIT_FAIL,
    RESOLUTION_NOT_SUPPORT
}
