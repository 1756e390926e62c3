/*
 * Checked failure of a stream call, split into nested subclasses so a caller can catch one kind.
 * RequestRejectedException, NetworkException and one InternalException constructor wrap a cause.
 * ServerException adds an int code, LiveCountLimitException adds a live id, and the rest carry
 * nothing.
 */
package io.straas.android.sdk.streaming.error;

/**
 * Why a stream call failed.
 */
public class StreamException extends Exception {
    /**
     * Package-private, so code outside this package can only throw one of the nested kinds.
     */
    StreamException(Throwable cause) {
        super(cause);
    }

    /**
     * The call is not allowed now (IllegalStateException) or its arguments are wrong
     * (IllegalArgumentException).
     */
    public static class RequestRejectedException extends StreamException {
        public RequestRejectedException(Throwable cause) {
            super(cause);
        }
    }

    public static class NetworkException extends StreamException {
        public NetworkException(Throwable cause) {
            super(cause);
        }
    }

    public static class InternalException extends StreamException {
        public InternalException() {
            super(null);
        }

        /**
         * Use this form when an underlying throwable explains the failure; the no-argument form
         * leaves getCause() null.
         */
        public InternalException(Throwable cause) {
            super(cause);
        }
    }

    public static class UnauthorizedException extends StreamException {
        public UnauthorizedException() {
            super(null);
        }
    }

    public static class ServerException extends StreamException {
        private final int code;

        /**
         * The code is stored as given and read back by getCode(); nothing here checks its range.
         */
        public ServerException(int code) {
            super(null);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The member already has a live event; {@link #getLiveId()} is its id.
     */
    public static class LiveCountLimitException extends StreamException {
        private final String liveId;

        public LiveCountLimitException(String liveId) {
            super(null);
            this.liveId = liveId;
        }

        public String getLiveId() {
            return liveId;
        }
    }

    /**
     * Within StreamException's scope this simple name hides java.lang.InterruptedException, so
     * catching the thread one there needs its full name.
     */
    public static class InterruptedException extends StreamException {
        public InterruptedException() {
            super(null);
        }
    }

    public static class EventExpiredException extends StreamException {
        public EventExpiredException() {
            super(null);
        }
    }

    public static class NotFoundException extends StreamException {
        public NotFoundException() {
            super(null);
        }
    }
}
