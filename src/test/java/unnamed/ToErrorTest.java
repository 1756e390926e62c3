/*
 * Checks StreamManager.toError on exceptions made directly, without the service. Each
 * StreamException or PrepareException kind gives the StreamError or PrepareError of that kind. A
 * RequestRejectedException is mapped by its cause: IllegalArgumentException gives
 * PARAMETER_NOT_SUPPORT and IllegalStateException gives OPERATION_DENIED. The cause and class
 * tried that have no code of their own fall back to INTERNAL_ERROR.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import io.straas.android.sdk.streaming.error.PrepareError;
import io.straas.android.sdk.streaming.error.PrepareException;
import io.straas.android.sdk.streaming.error.StreamError;
import io.straas.android.sdk.streaming.error.StreamException;

import java.io.IOException;

import org.junit.Test;

/**
 * Needs no Robolectric runner or HostTestBase, since toError is a static call on plain exception
 * objects.
 */
public class ToErrorTest {
    @Test
    public void eachExceptionGivesItsCodeOrInternalError() {
        // The same exception class gives different codes depending on the cause passed in.
        assertEquals(StreamError.PARAMETER_NOT_SUPPORT, StreamManager.toError(new StreamException.RequestRejectedException(new IllegalArgumentException())));
        assertEquals(StreamError.OPERATION_DENIED, StreamManager.toError(new StreamException.RequestRejectedException(new IllegalStateException())));
        // A PrepareException maps into PrepareError, not StreamError, even for the same kind of
        // cause.
        assertEquals(PrepareError.OPERATION_DENIED, StreamManager.toError(new PrepareException.RequestRejectedException(new IllegalStateException())));
        assertEquals(StreamError.NETWORK_ERROR, StreamManager.toError(new StreamException.NetworkException(new IOException())));
        assertEquals(StreamError.INTERNAL_ERROR, StreamManager.toError(new StreamException.InternalException()));
        assertEquals(PrepareError.INTERNAL_ERROR, StreamManager.toError(new PrepareException.InternalException()));
        assertEquals(StreamError.UNAUTHORIZED_ERROR, StreamManager.toError(new StreamException.UnauthorizedException()));
        // The status given, 503, ends in SERVER_ERROR.
        assertEquals(StreamError.SERVER_ERROR, StreamManager.toError(new StreamException.ServerException(503)));
        assertEquals(StreamError.LIVE_COUNT_LIMIT, StreamManager.toError(new StreamException.LiveCountLimitException("event-1")));
        // A null cause is accepted and still gives CAMERA_INIT_FAIL.
        assertEquals(PrepareError.CAMERA_INIT_FAIL, StreamManager.toError(new PrepareException.CameraInitFailException(null)));
        assertEquals(PrepareError.MICROPHONE_INIT_FAIL, StreamManager.toError(new PrepareException.MicrophoneInitFailException()));
        assertEquals(PrepareError.RESOLUTION_NOT_SUPPORT, StreamManager.toError(new PrepareException.ResolutionNotSupport()));
        // fall-backs
        assertEquals(StreamError.INTERNAL_ERROR, StreamManager.toError(new StreamException.RequestRejectedException(new RuntimeException())));
        // NotFoundException has no code of its own, so it falls back to INTERNAL_ERROR.
        assertEquals(StreamError.INTERNAL_ERROR, StreamManager.toError(new StreamException.NotFoundException()));
    }
}
