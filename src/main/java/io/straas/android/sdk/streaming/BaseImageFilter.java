package io.straas.android.sdk.streaming;

/**
 * An effect on the camera's frames. Subclasses change a frame's bytes.
 */
public abstract class BaseImageFilter {
    /**
     * @param frame  the frame as the camera gives it (NV21)
     * @param width  the frame's width
     * @param height the frame's height
     * @return the frame to draw and stream
     */
    public abstract byte[] process(byte[] frame, int width, int height);
}
