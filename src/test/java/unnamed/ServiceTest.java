/*
 * Checks event creation and ending against StandInService. A first create returns a new event
 * owned by alice. A second create, while that event is not ended, gives back the same id or a
 * LiveCountLimitException carrying it, depending on the last argument. An empty title or a wrong
 * app key fails, and endEvent marks the event "ended" on the service.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;

import io.straas.android.sdk.base.credential.Credential;
import io.straas.android.sdk.base.identity.Identity;
import io.straas.android.sdk.streaming.error.StreamError;
import io.straas.android.sdk.streaming.error.StreamException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServiceTest extends HostTestBase {
    @Test
    public void createEventGivesTheNewOrTheLiveEvent() throws Exception {
        String id = await(manager.createEvent("Show", "About", true, false)).getResult();
        assertEquals("alice", service.event(id).ownerId);

        assertEquals(id, await(manager.createEvent("Again", "", true, true)).getResult());
        Exception limit = await(manager.createEvent("Again", "", true, false)).getException();
        assertEquals(id, ((StreamException.LiveCountLimitException) limit).getLiveId());

        Exception noTitle = await(manager.createEvent("", "", true, true)).getException();
        // The service answers 422 with an empty body to a missing title, which toError turns into
        // PARAMETER_NOT_SUPPORT.
        assertEquals(StreamError.PARAMETER_NOT_SUPPORT, StreamManager.toError(noTitle));

        // The service rejects this key with 401; startHost inits Credential again with the right
        // key for the next test.
        Credential.init(RuntimeEnvironment.getApplication(), "wrong-key");
        Exception wrongKey = await(new StreamManager(new Identity(token("bob"))).createEvent("Show", "", true, false)).getException();
        assertTrue(wrongKey instanceof StreamException.UnauthorizedException);
    }

    @Test
    public void endEventEndsTheEvent() throws Exception {
        String id = await(manager.createEvent("Show", "", true, false)).getResult();

        assertTrue(await(manager.endEvent(id)).isSuccessful());
        assertEquals("ended", service.event(id).status);
        // Read without await, so the task must already be complete: an empty id is rejected before
        // any request is made.
        Task<Void> empty = manager.endEvent("");
        assertTrue(empty.getException() instanceof StreamException.RequestRejectedException);
    }
}
