/*
 * Before each test, sets up an in-process StandInService and points the SDK's endpoint at it. It
 * also registers two cameras (back at 90 degrees, front at 270), gives a 360x640 TextureView
 * preview its own SurfaceTexture, and makes a StreamManager signed in as member alice with a
 * Recorder attached. Tests then drive the manager through prepare and goLive and wait for its
 * Tasks with idleUntil, which runs the main Looper's due callbacks between 10 ms sleeps until a
 * condition holds. After each test the service is stopped and the endpoint override is cleared, so
 * no state carries into the next test.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.gms.tasks.Task;

import io.straas.android.sdk.base.credential.Credential;
import io.straas.android.sdk.base.identity.Identity;
import io.straas.android.sdk.base.internal.Configuration;
import io.straas.android.sdk.streaming.CameraController;
import io.straas.android.sdk.streaming.StreamConfig;
import io.straas.android.sdk.streaming.error.StreamError;
import io.straas.android.sdk.streaming.interfaces.EventListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import standin.StandInService;

/**
 * The host's part for tests and the example: the stand-in service, the cameras, a laid-out preview
 * with its SurfaceTexture, and waits that run the main Looper's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTestBase.OpenedCamera.class)
public abstract class HostTestBase {
    /**
     * The same key goes to StandInService and to Credential.init, so requests carry the key the
     * service accepts; ServiceTest re-inits with another key to get the 401 answer.
     */
    static final String APP_KEY = "app-key";

    StandInService service;
    TextureView preview;
    StreamManager manager;
    /**
     * Attached in startHost, so its list holds only what the manager reported during the current
     * test, as JUnit makes a new instance for each test method.
     */
    final Recorder recorder = new Recorder();

    /** The device's camera: remembers the camera that was opened last, to deliver its frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static, so it outlives a single test; deliverFrame reads it, so some camera must have
         * been opened first, which prepare does.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Lets Robolectric's shadow open the camera and keeps the result, so a test can push
            // frames to whichever camera the manager chose.
            return last = ShadowCamera.open(cameraId);
        }
    }

    /** Writes down what a listener hears. */
    static class Recorder implements EventListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onStreaming(String eventId) {
            heard.add("streaming " + eventId);
        }

        @Override
        public void onFinished() {
            heard.add("finished");
        }

        @Override
        public void onError(Exception exception, String eventId) {
            // Records the exception's simple class name with the event id, e.g. "NetworkException
            // event-1", the form StreamingTest looks for.
            heard.add(exception.getClass().getSimpleName() + " " + eventId);
        }

        @Override
        public void onError(StreamError error, String eventId) {
            // Records the error's string form, e.g. "NETWORK_ERROR event-1"; StreamingTest expects
            // both onError overloads to be heard for one dropped link.
            heard.add(error + " " + eventId);
        }
    }

    @Before
    public void startHost() throws Exception {
        service = new StandInService(APP_KEY);
        // Sends the SDK's requests to the random loopback port of the service made just above;
        // stopHost sets it back to null.
        Configuration.endpointOverride = service.url();
        Credential.init(RuntimeEnvironment.getApplication(), APP_KEY);
        // Camera ids 0 and 1 are registered before prepare so the manager has cameras to choose
        // from.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        preview = new TextureView(RuntimeEnvironment.getApplication());
        // The view is never attached to a window, so it is given 360x640 bounds by hand; this is
        // the preview size the stream is cropped to.
        preview.layout(0, 0, 360, 640);
        // No window will create a SurfaceTexture for the preview, so one is set directly.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        // The token names alice, so events this manager creates are owned by alice on the service.
        manager = new StreamManager(new Identity(token("alice")));
        manager.addEventListener(recorder);
    }

    @After
    public void stopHost() throws Exception {
        // Closes the HTTP server, the ingest socket and every open stream link, so the threads of
        // this test's service don't keep serving.
        service.stop();
        Configuration.endpointOverride = null;
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A member token whose payload names the member (none when null). */
    static String token(String memberId) {
        // For "alice" the payload {"member_id":"alice"} is base64url-encoded without padding and
        // wrapped as "h.<payload>.s"; StandInService decodes only the middle part. A null member
        // gives "{}", a token with no member id.
        String payload = memberId == null ? "{}" : "{\"member_id\":\"" + memberId + "\"}";
        return "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".s";
    }

    /** Runs the main Looper's due callbacks until the condition holds, for up to 10 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10 ms, about 10 s; the loop ends as soon as the condition holds.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs callbacks queued after the final check, and the assert fails the test
        // with "timed out" if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /**
     * Returns the same task once it is complete, so callers read getResult or getException; a
     * failed task is returned, not thrown.
     */
    static <T> Task<T> await(final Task<T> task) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.isComplete();
            }
        });
        return task;
    }

    /** Delivers a preview frame, as the camera would. */
    static void deliverFrame(byte[] frame) {
        // Pushes the bytes through the preview callback that was set on the last opened camera.
        shadowOf(OpenedCamera.last).invokePreviewCallback(frame);
    }

    CameraController prepare() throws Exception {
        // Uses a default StreamConfig; getResult throws on a failed task, so a failed prepare
        // fails the test.
        return await(manager.prepare(new StreamConfig.Builder().build(), preview)).getResult();
    }

    /** Prepares, goes live and returns the event id. */
    String goLive() throws Exception {
        prepare();
        return await(manager.goLive("Show", "A test show", true, false)).getResult();
    }
}
