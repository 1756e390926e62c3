package io.straas.android.sdk.streaming;

import unnamed.CameraSessionCallbacks;

/**
 * The prepared camera, as StreamManager.prepare hands it to the app.
 */
public class CameraController {
    /**
     * Every method forwards to these callbacks; the controller keeps no state of its own.
     */
    private final CameraSessionCallbacks callbacks;

    public CameraController(CameraSessionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The number of frames drawn.
     */
    public int getFrameCount() {
        return callbacks.getFrameCount();
    }

    /**
     * Whether the camera is open and previewing.
     */
    public boolean isReady() {
        return callbacks.isReady();
    }

    /**
     * Draws the frame that is waiting, if any; true when a frame was drawn.
     */
    public boolean waitForNextFrame() {
        // True only for a frame that was waiting. Calling it again before a new frame arrives
        // returns false, and the frame count does not change.
        return callbacks.waitForNextFrame();
    }

    /**
     * Whether the stream is connected.
     */
    public boolean isActive() {
        return callbacks.isActive();
    }
}
