/*
 * Drives StreamManager against StreamInService's HTTP API and ingest, and checks manager states,
 * what the Recorder heard and what the ingest received. The states asserted are 4 while streaming,
 * and 2 after prepare, after a stop, after a failed connect or after a dropped link. The tests
 * cover going live, connect rules by owner, member and event status, one delayed retry per
 * connect, stopping (including during an in-flight create) and a dropped link reported to
 * listeners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import io.straas.android.sdk.base.identity.Identity;
import io.straas.android.sdk.streaming.CameraController;
import io.straas.android.sdk.streaming.StreamConfig;
import io.straas.android.sdk.streaming.error.StreamException;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

import standin.StandInService;

public class StreamingTest extends HostTestBase {
    @Test
    public void goLiveStreamsDrawnFramesToTheEvent() throws Exception {
        final String id = goLive();

        // StandInService numbers events by count, so the first event of a fresh service is
        // event-1.
        assertEquals("event-1", id);
        assertTrue(recorder.heard.contains("streaming " + id));
        assertEquals(4, manager.getState());
        // Three bytes suffice, since only the count of frames the ingest received is checked.
        deliverFrame(new byte[]{1, 2, 3});
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ingest records links and frames on its own threads, so both the link and the
                // frame are waited for.
                return service.streams().size() == 1 && service.streams().get(0).frames == 1;
            }
        });
        StandInService.Stream stream = service.streams().get(0);
        assertEquals(id, stream.eventId);
        // the back camera turned 90 degrees, cropped to the 360x640 preview's ratio
        assertEquals(360, stream.width);
        assertEquals(640, stream.height);
        assertFalse(stream.closed);
    }

    @Test
    public void connectStreamsOnlyToALiveEventOfThisMember() throws Exception {
        prepare();
        String own = await(manager.createEvent("Mine", "", true, false)).getResult();
        // A second manager signed in as bob, so this event has another owner.
        String others = await(new StreamManager(new Identity(token("bob"))).createEvent("Bob's", "", true, false)).getResult();

        // Connecting to another member's event ends in NotFoundException and leaves this manager
        // prepared.
        assertTrue(await(manager.connect(others)).getException() instanceof StreamException.NotFoundException);
        // A token without member_id gives an anonymous member; its connect ends in
        // UnauthorizedException.
        StreamManager anonymous = new StreamManager(new Identity(token(null)));
        await(anonymous.prepare(new StreamConfig.Builder().build(), preview));
        assertTrue(await(anonymous.connect(own)).getException() instanceof StreamException.UnauthorizedException);
        assertEquals(2, manager.getState());

        assertEquals(own, await(manager.connect(own)).getResult());
        assertEquals(4, manager.getState());
        await(manager.stopStreaming(false));
        // After endEvent the event's status is "ended", so connecting to it again gives
        // NotFoundException.
        await(manager.endEvent(own));
        assertTrue(await(manager.connect(own)).getException() instanceof StreamException.NotFoundException);
    }

    @Test
    public void connectRetriesOnceButNotAnExpiredEvent() throws Exception {
        prepare();
        String id = await(manager.createEvent("Show", "", true, false)).getResult();
        // An expired event makes the ingest answer the link with CODE_EXPIRED instead of 0.
        service.expire(id);
        // no retry: the task completes without the clock moving on
        assertTrue(await(manager.connect(id)).getException() instanceof StreamException.EventExpiredException);

        // With the ingest socket closed, links are refused, a failure after which the manager
        // waits for one delayed retry.
        service.stopIngest();
        for (int connect = 0; connect < 2; connect++) { // each connect gets its own retry
            Task<String> task = manager.connect(id);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // After about 0.5 s of real time with the Looper idled, the task is still waiting on
            // its delayed retry.
            assertFalse("failed without its retry", task.isComplete());
            // Moving the Looper clock by a second runs the pending retry; it fails too, so the
            // task ends with InternalException.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(await(task).getException() instanceof StreamException.InternalException);
            // The second round fails the same way, showing that a new connect gets its retry again
            // rather than using up a shared count.
            assertEquals(2, manager.getState());
        }
    }

    @Test
    public void stopStreamingClosesTheStream() throws Exception {
        goLive();

        await(manager.stopStreaming(false));
        assertTrue(recorder.heard.contains("finished"));
        assertEquals(2, manager.getState());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.streams().get(0).closed;
            }
        });
        // Nothing is streaming any more, so a second stop is rejected.
        assertTrue(await(manager.stopStreaming(false)).getException() instanceof StreamException.RequestRejectedException);

        Task<String> live;
        // StandInService.answer is a synchronized method, so holding the service's monitor blocks
        // its HTTP handler; stopping while the create waits ends goLive with InterruptedException.
        synchronized (service) { // the service answers nothing meanwhile: the create call stays in flight
            live = manager.goLive("Again", "", true, true);
            await(manager.stopStreaming(false));
        }
        assertTrue(await(live).getException() instanceof StreamException.InterruptedException);
    }

    @Test
    public void listenersHearADroppedLink() throws Exception {
        // Added and removed at once; the last assert checks that it heard nothing.
        Recorder removed = new Recorder();
        manager.addEventListener(removed);
        manager.removeEventListener(removed);
        final CameraController controller = prepare();
        final String id = await(manager.goLive("Show", "", true, false)).getResult();

        // Linger 0 makes each close reset the link instead of ending it normally.
        service.dropLinks();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Frames keep coming during the wait, so the manager has data to send over the
                // reset link.
                deliverFrame(new byte[1024]);
                controller.waitForNextFrame();
                return recorder.heard.contains("NETWORK_ERROR " + id);
            }
        });
        // The same drop reaches both onError overloads.
        assertTrue(recorder.heard.contains("NetworkException " + id));
        assertEquals(2, manager.getState());
        assertEquals(Collections.emptyList(), removed.heard);
    }
}
