/*
 * Host tests that drive a StreamManager through prepare, frame drawing, filtering and release,
 * against shadowed cameras and a test ingest. The asserts show the manager's states as numbers: 0
 * when nothing is prepared, 1 while prepare waits for the view, and 2 once the camera previews.
 * Frames reach the ingest on another thread, so checks on streamed bytes poll instead of asserting
 * at once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.android.gms.tasks.Task;

import io.straas.android.sdk.streaming.BaseImageFilter;
import io.straas.android.sdk.streaming.CameraController;
import io.straas.android.sdk.streaming.Resolution;
import io.straas.android.sdk.streaming.StreamConfig;
import io.straas.android.sdk.streaming.error.PrepareException;
import io.straas.android.sdk.streaming.error.StreamException;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

public class CameraTest extends HostTestBase {
    @Test
    public void prepareOpensTheCameraOnThePreview() throws Exception {
        ShadowCamera.clearCameraInfo();
        // The 90 given here is the display orientation the asserts below expect.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90); // a device with only a back camera
        StreamConfig config = new StreamConfig.Builder().outputSize(1280, 720).build();
        CameraController controller = await(manager.prepare(config, preview)).getResult();

        assertTrue(controller.isReady());
        assertEquals(2, manager.getState());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(OpenedCamera.last).getDisplayOrientation());
        assertTrue(shadowOf(OpenedCamera.last).isPreviewing());

        Exception nullPreview = await(manager.prepare(config, null)).getException();
        assertTrue(nullPreview.getCause() instanceof IllegalArgumentException);
        // Left pending so that the next call meets a manager that is already preparing.
        manager.prepare(new StreamConfig.Builder().build(), preview); // waits for the view: PREPARING
        Exception wrongState = await(manager.prepare(config, preview)).getException();
        assertTrue(wrongState instanceof PrepareException.RequestRejectedException);
        assertTrue(wrongState.getCause() instanceof IllegalStateException);
    }

    @Test
    public void prepareRejectsACameraWithNoSizeWithinTheMax() throws Exception {
        Camera.Parameters parameters = Camera.open(1).getParameters();
        // Clears the shadow's list so that 1920x1080 is the front camera's only size. It is above
        // the 720p maximum, so the preview-size search finds nothing.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        StreamConfig config = new StreamConfig.Builder().camera(StreamConfig.Builder.CAMERA_FRONT)
                .maxResolution(Resolution._720p).build();

        Exception exception = await(manager.prepare(config, preview)).getException();
        assertTrue(exception instanceof PrepareException.ResolutionNotSupport);
        // A failed prepare returns the manager to 0, not to preparing.
        assertEquals(0, manager.getState());
    }

    @Test
    public void controllerDrawsTheWaitingFrame() throws Exception {
        CameraController controller = prepare();

        deliverFrame(new byte[]{1});
        assertTrue(controller.waitForNextFrame());
        assertEquals(1, controller.getFrameCount());
        // The first draw took the waiting frame, so this call draws nothing and the count stays 1.
        assertFalse(controller.waitForNextFrame());
        assertEquals(1, controller.getFrameCount());
        assertFalse(controller.isActive());
    }

    @Test
    public void filterChangesTheDrawnFrames() throws Exception {
        // Before goLive the filter call is refused and returns false.
        assertFalse(manager.setFilter(null));
        goLive();
        assertTrue(manager.setFilter(new BaseImageFilter() {
            @Override
            public byte[] process(byte[] frame, int width, int height) {
                return new byte[]{(byte) width, (byte) (height / 2)};
            }
        }));

        // The filter ignores the bytes, so the result shows the size it was given: a 640x480
        // preview gives 640 and 240, and the cast turns 640 into -128 on both sides.
        assertArrayEquals(new byte[]{(byte) 640, (byte) 240}, streamed(new byte[]{1, 2, 3}, 1));
        assertTrue(manager.setFilter(null));
        // The ingest's second frame comes through unfiltered again.
        assertArrayEquals(new byte[]{1, 2, 3}, streamed(new byte[]{1, 2, 3}, 2));
    }

    /** Draws a frame and returns what the ingest received as its frame number n. */
    private byte[] streamed(byte[] frame, final int n) throws Exception {
        deliverFrame(frame);
        // Sending runs on the session's I/O thread, so this waits until the ingest has counted n
        // frames.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.streams().get(0).frames == n;
            }
        });
        return service.streams().get(0).lastFrame;
    }

    @Test(timeout = 20000) // a release that blocks this thread is interrupted, then fails below
    public void releaseClosesTheCamera() throws Exception {
        prepare();

        assertTrue(await(manager.release()).isSuccessful());
        assertEquals(0, manager.getState());
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        // A second release is rejected once the manager is back at 0.
        Exception again = await(manager.release()).getException();
        assertTrue(again instanceof StreamException.RequestRejectedException);

        manager.prepare(new StreamConfig.Builder().build(), preview); // waits for the view: PREPARING
        Task<Void> released = manager.release(); // waits for prepare without blocking this thread
        // The returned Task is still pending, and the state stays 1 until the release completes.
        assertEquals(1, manager.getState());
        assertTrue(await(released).isSuccessful());
        assertEquals(0, manager.getState());
    }
}
