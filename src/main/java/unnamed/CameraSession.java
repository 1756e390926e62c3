/*
 * Stand-in parts: the GPU renderer, the video/audio encoder and the RTMP muxer are not rebuilt here,
 * as no served package does them. Frames are drawn as the camera delivers them (NV21 bytes at the
 * preview size) and a filter works on those bytes. While connected, each drawn frame goes to the
 * ingest as it is, with the microphone's PCM read beside it, in a plain framing: after the header
 * (the stream path as UTF, output width and height as ints), and the ingest's int code, packets of
 * a type byte ('V' video, 'A' audio), an int length and the bytes.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import io.straas.android.sdk.streaming.error.PrepareException;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera, the microphone and the link to the ingest behind a StreamManager. Callbacks and draws
 * run on the Looper of the thread that made the session; the link's I/O runs on a thread of its own.
 */
class CameraSession {
    /**
     * Used when the stream URL has no port, in which case URI.getPort() returns -1.
     */
    private static final int DEFAULT_PORT = 1935;
    /**
     * The same rate, channel and encoding go to getMinBufferSize and to the AudioRecord, so the
     * buffer size fits the recorder.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Applies only to the TCP connect, not to the reply read afterwards.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * new Handler() binds to the Looper of the thread that makes the session. That thread must
     * have a Looper, or the Handler constructor throws.
     */
    private final Handler handler = new Handler();
    /**
     * Made by openCamera, then shut down and set to null by closeCamera. connect, disconnect and
     * send all need it to be non-null.
     */
    private ExecutorService io;
    private Camera camera;
    private AudioRecord microphone;
    private byte[] audioBuffer;
    private Size previewSize;
    private Size outputSize;
    private SurfaceTexture surface;
    private boolean previewing;
    /**
     * Holds only the latest frame. A frame that arrives before the last one is drawn replaces it,
     * so frames are dropped, not queued.
     */
    private volatile byte[] pendingFrame;
    /**
     * The increment runs inside synchronized nextFrame; volatile lets other threads read the
     * latest count.
     */
    private volatile int frameCount;
    private FilterAdapter filter;
    private ConnectionCallback callback;
    private String streamUrl;
    /**
     * Volatile, so isActive called from any thread sees the latest value.
     */
    private volatile boolean connected;
    // used on the io thread only
    private Socket link;
    private DataOutputStream out;

    private final Runnable draw = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Every frame posts a draw. When draws pile up, the later ones find pendingFrame null
            // and draw nothing.
            pendingFrame = data;
            handler.post(draw);
        }
    };

    /**
     * Opens the camera and the microphone.
     *
     * @return null on success, else the PrepareException for the failure
     */
    Exception openCamera(CameraConfig config) {
        try {
            // A RuntimeException from open, such as when the camera is in use, becomes a
            // CameraInitFailException with that exception as its cause.
            camera = Camera.open(config.camera);
        } catch (RuntimeException e) {
            return new PrepareException.CameraInitFailException(e);
        }
        if (camera == null) {
            return new PrepareException.CameraInitFailException(null);
        }

        Camera.Parameters parameters = camera.getParameters();
        previewSize = null;
        // Keeps the largest area among the sizes that fit within maxSize on both sides, and the
        // first one on a tie. For example, with a max of 1280x720 and the sizes 1920x1080,
        // 1280x720 and 640x480, it picks 1280x720.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= config.maxSize.width && size.height <= config.maxSize.height
                    && (previewSize == null || size.width * size.height > previewSize.width * previewSize.height)) {
                previewSize = new Size(size.width, size.height);
            }
        }
        // No size fits: the camera is released before returning, so a later call can open it
        // again.
        if (previewSize == null) {
            closeCamera();
            return new PrepareException.ResolutionNotSupport();
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        int degrees = config.getRotationDegrees();
        camera.setDisplayOrientation(degrees);
        camera.setPreviewCallback(previewCallback);
        // At 90 or 270 degrees, width and height swap: a 1280x720 preview is treated as a 720x1280
        // frame before cropping.
        outputSize = config.outputSize != null ? config.outputSize : fitOutputSize(config, degrees % 180 != 0);

        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            microphone = null;
        }
        // An AudioRecord can be built yet still not initialized, so the state is checked as well.
        // closeCamera releases both the recorder and the camera.
        if (microphone == null || microphone.getState() != AudioRecord.STATE_INITIALIZED) {
            closeCamera();
            return new PrepareException.MicrophoneInitFailException();
        }
        // The same size as the recorder's buffer, so one non-blocking read takes at most one
        // buffer's worth.
        audioBuffer = new byte[bufferSize];
        // Made once and reused across opens, until closeCamera shuts it down.
        if (io == null) {
            io = Executors.newSingleThreadExecutor();
        }
        return null;
    }

    /**
     * The whole camera frame when fit-all is on, else the frame cropped to the view's ratio.
     */
    private Size fitOutputSize(CameraConfig config, boolean rotated) {
        // Example: a rotated 1280x720 preview gives 720x1280. With a ratio of 16/9, 720 is not
        // greater than 1280 * 1.78, so the height becomes round(720 / 1.78) = 405, giving 720x405.
        int width = rotated ? previewSize.height : previewSize.width;
        int height = rotated ? previewSize.width : previewSize.height;
        // With fit-all on, or a ratio of 0 or less, the whole frame is kept.
        if (!config.fitAllCamera && config.aspectRatio > 0) {
            if (width > height * config.aspectRatio) {
                width = Math.round(height * config.aspectRatio);
            } else {
                height = Math.round(width / config.aspectRatio);
            }
        }
        return new Size(width, height);
    }

    void attachSurface(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        // Without an open camera, the surface is only stored and no preview starts.
        if (camera == null) return;
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
        previewing = true;
    }

    void resizeSurface(int width, int height) {
        // The renderer is not rebuilt: frames do not depend on the view's size.
    }

    /**
     * @param releaseSurface also release the SurfaceTexture, as its view gave it up
     */
    void stopPreview(boolean releaseSurface) {
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
        // Releases the texture only when asked to, since otherwise its view may still use it. The
        // reference is dropped either way.
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }

    void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release, so no frame is handed over for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (microphone != null) {
            microphone.release();
            microphone = null;
        }
        // Drops any waiting frame, so a draw after close finds nothing.
        pendingFrame = null;
        if (io != null) {
            // Tasks already queued still run. io is null from here on, so connect needs another
            // openCamera first.
            io.shutdown();
            io = null;
        }
    }

    void setFilter(FilterAdapter filter) {
        this.filter = filter;
    }

    /**
     * Draws the waiting frame, if any: through the filter, then to the stream while connected.
     *
     * @return true when a frame was drawn
     */
    synchronized boolean nextFrame() {
        // pendingFrame is read once into a local, because a new frame may replace it at any time.
        byte[] frame = pendingFrame;
        if (frame == null) {
            return false;
        }
        pendingFrame = null;
        if (filter != null) {
            // The filter's result, not the camera's bytes, is what gets counted and sent. The
            // filter sees the preview size, not the output size.
            frame = filter.apply(frame, previewSize);
        }
        frameCount++;
        if (connected) {
            // Non-blocking: takes whatever audio is buffered, possibly none. A negative error code
            // becomes an empty audio packet.
            int read = microphone.read(audioBuffer, 0, audioBuffer.length, AudioRecord.READ_NON_BLOCKING);
            // Copied because the next read reuses audioBuffer while the io thread is still
            // sending.
            send(frame, Arrays.copyOf(audioBuffer, Math.max(read, 0)));
        }
        return true;
    }

    int getFrameCount() {
        return frameCount;
    }

    boolean isReady() {
        return camera != null && previewing;
    }

    boolean isActive() {
        return connected;
    }

    void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    void setStreamUrl(String url) {
        streamUrl = url;
    }

    /**
     * Opens the link to the stream URL's ingest; the callback hears the result.
     */
    void connect() {
        // Read on the calling thread, so the io task uses the values as they were when connect was
        // called.
        final String url = streamUrl;
        final Size size = outputSize;
        io.execute(new Runnable() {
            @Override
            public void run() {
                String desc = null;
                try {
                    // A malformed URL throws IllegalArgumentException, which is caught below and
                    // counts as no link.
                    URI uri = URI.create(url);
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT), CONNECT_TIMEOUT_MS);
                    DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    // Header: the path as modified UTF-8 with a 2-byte length in front, then width
                    // and height as 4-byte big-endian ints.
                    output.writeUTF(uri.getPath());
                    output.writeInt(size.width);
                    output.writeInt(size.height);
                    output.flush();
                    // Waits for the ingest's 4-byte answer; 0 means it took the stream. Only the
                    // connect has a timeout, so this read waits as long as the ingest takes.
                    int code = new DataInputStream(socket.getInputStream()).readInt();
                    if (code == 0) {
                        // The socket is kept only when the ingest accepts. A refusal closes the
                        // socket and reports the code as text.
                        link = socket;
                        out = output;
                    } else {
                        socket.close();
                        desc = String.valueOf(code);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // no link: desc stays null
                }
                // desc tells a refusal (the ingest's code) apart from a failed link (null).
                final int result = link != null ? 0x00 : 0x01;
                final String description = desc;
                // Back on the session's thread: connected and the recorder change there before the
                // callback hears the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connected = result == 0x00;
                        if (connected) {
                            // Recording starts only once connected, so the audio reads in
                            // nextFrame begin together with the stream.
                            microphone.startRecording();
                        }
                        callback.onOpenConnectionResult(result, description);
                    }
                });
            }
        });
    }

    /**
     * Closes the link; the callback hears onCloseConnectionResult.
     *
     * @return false when nothing is connected
     */
    boolean disconnect() {
        if (!connected) {
            // Nothing is connected: returns false with no callback.
            return false;
        }
        // Cleared first, so frames drawn from now on are not sent.
        connected = false;
        microphone.stop();
        // Runs on the io thread after the sends already queued, so none of them writes to a closed
        // socket.
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    link.close();
                } catch (IOException ignored) {
                }
                link = null;
                out = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCloseConnectionResult(0);
                    }
                });
            }
        });
        return true;
    }

    private void send(final byte[] frame, final byte[] audio) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                // out is null before a link is made and after disconnect, so the frame is dropped
                // without an error.
                if (out == null) return;
                try {
                    // Video, then audio, flushed together, so each frame's audio follows it on the
                    // link.
                    writePacket('V', frame);
                    writePacket('A', audio);
                    out.flush();
                } catch (final IOException e) {
                    // Reported on the session's thread; connected is not changed here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWriteError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * One type byte (the low 8 bits of the char), a 4-byte big-endian length, then the bytes. A
     * 3-byte frame takes 1 + 4 + 3 = 8 bytes.
     */
    private void writePacket(char type, byte[] bytes) throws IOException {
        out.writeByte(type);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
