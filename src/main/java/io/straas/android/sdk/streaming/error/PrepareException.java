package io.straas.android.sdk.streaming.error;

/**
 * Why prepare failed.
 */
public class PrepareException extends Exception {
    /**
     * Package-private, so code outside this package can make only the subclasses below.
     */
    PrepareException(Throwable cause) {
        super(cause);
    }

    /**
     * The call is not allowed now, or its arguments are wrong (the cause tells which).
     */
    public static class RequestRejectedException extends PrepareException {
        public RequestRejectedException(Throwable cause) {
            super(cause);
        }
    }

    public static class InternalException extends PrepareException {
        public InternalException() {
            // Carries no cause, so getCause() returns null.
            super(null);
        }
    }

    public static class CameraInitFailException extends PrepareException {
        public CameraInitFailException(Throwable cause) {
            super(cause);
        }
    }

    public static class MicrophoneInitFailException extends PrepareException {
        public MicrophoneInitFailException() {
            super(null);
        }
    }

    /**
     * The camera has no preview size within the maximum resolution.
     */
    public static class ResolutionNotSupport extends PrepareException {
        /**
         * CameraSession.openCamera returns this after releasing the camera, so a later prepare can
         * open the camera again.
         */
        public ResolutionNotSupport() {
            super(null);
        }
    }
}
