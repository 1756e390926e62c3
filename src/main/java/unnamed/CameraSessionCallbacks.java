package unnamed;

/**
 * What a {@link io.straas.android.sdk.streaming.CameraController} asks of the session.
 */
public interface CameraSessionCallbacks {
    /**
     * CameraController forwards each of its methods to the matching one here.
     */
    int getFrameCount();

    boolean isReady();

    boolean waitForNextFrame();

    boolean isActive();
}
