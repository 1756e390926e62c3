package unnamed;

/**
 * What happens to a {@link CameraSession}'s link to the ingest. Called on the session's Looper.
 */
interface ConnectionCallback {
    /**
     * @param result 0x00 when the ingest took the stream
     * @param desc   the ingest's numeric code when it refused the stream, null when no link was made
     */
    void onOpenConnectionResult(int result, String desc);

    /**
     * CameraSession calls this once per failed send and keeps the link open.
     */
    void onWriteError(Exception exception);

    /**
     * CameraSession always passes 0.
     */
    void onCloseConnectionResult(int result);
}
