package unnamed;

import io.straas.android.sdk.streaming.CameraController;
import io.straas.android.sdk.streaming.StreamConfig;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The library run as an app runs it: prepare, go live, draw frames, stop, end the event, release.
 * HostTestBase does the host's part (the stand-in service, the cameras, the preview). Run it with
 * {@code mvn -q test -Dtest=StreamExample}.
 */
public class StreamExample extends HostTestBase {
    @Test
    public void run() throws Exception {
        StreamConfig config = new StreamConfig.Builder().build();
        final CameraController controller = await(manager.prepare(config, preview)).getResult();
        System.out.println("prepared: state " + manager.getState() + ", camera ready " + controller.isReady());

        final String eventId = await(manager.goLive("Example show", "Streamed by the example", true, true)).getResult();
        System.out.println("live: event " + eventId + ", state " + manager.getState() + ", heard " + recorder.heard);

        for (int i = 0; i < 30; i++) {
            // 360 * 640 * 3 / 2 = 345600 bytes, one 360x640 frame at 12 bits per pixel (YUV
            // 4:2:0).
            deliverFrame(new byte[360 * 640 * 3 / 2]); // the camera delivers a frame
            controller.waitForNextFrame();
        }
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ingest counts on its own thread, so its count lags the drawn count until it
                // catches up.
                return service.streams().get(0).frames == controller.getFrameCount();
            }
        });
        System.out.println("drawn frames: " + controller.getFrameCount() + ", frames the ingest received: "
                + service.streams().get(0).frames + " (" + service.streams().get(0).bytes + " bytes)");

        await(manager.stopStreaming(false));
        System.out.println("stopped: state " + manager.getState() + ", heard " + recorder.heard);

        // Stopping the stream leaves the event open; only endEvent sets its status to "ended".
        System.out.println("end event: " + (await(manager.endEvent(eventId)).isSuccessful() ? "done" : "failed")
                + ", status on the service " + service.event(eventId).status);

        await(manager.release());
        System.out.println("released: state " + manager.getState());
    }
}
