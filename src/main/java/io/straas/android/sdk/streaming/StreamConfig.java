package io.straas.android.sdk.streaming;

/**
 * The camera and output settings that StreamManager.prepare uses. Made with a {@link Builder}.
 */
public class StreamConfig {
    private int camera;
    private Resolution maxResolution;
    private int outputWidth;
    private int outputHeight;
    private boolean fitAllCamera;

    /**
     * Copies the builder's values, so changing the builder later does not affect a config that is
     * already built.
     */
    private StreamConfig(Builder builder) {
        camera = builder.camera;
        maxResolution = builder.maxResolution;
        outputWidth = builder.outputWidth;
        outputHeight = builder.outputHeight;
        fitAllCamera = builder.fitAllCamera;
    }

    public int getCamera() {
        return camera;
    }

    public Resolution getMaxResolution() {
        return maxResolution;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public boolean getFitAllCamera() {
        return fitAllCamera;
    }

    /**
     * Defaults: the back camera, {@link Resolution#_1080p}, output size worked out from the preview,
     * fit-all off.
     */
    public static class Builder {
        public static final int CAMERA_BACK = 0;
        /**
         * CameraConfig.getRotationDegrees compares the camera with this value to choose the front
         * rotation over the back one.
         */
        public static final int CAMERA_FRONT = 1;

        private int camera = CAMERA_BACK;
        private Resolution maxResolution = Resolution._1080p;
        /**
         * Stays 0 unless outputSize is called; 0x0 means the size is worked out from the preview.
         */
        private int outputWidth;
        private int outputHeight;
        private boolean fitAllCamera;

        /**
         * @param camera {@link #CAMERA_BACK} or {@link #CAMERA_FRONT}
         */
        public Builder camera(int camera) {
            // Not checked: a value other than the two constants is kept as given.
            this.camera = camera;
            return this;
        }

        public Builder maxResolution(Resolution maxResolution) {
            this.maxResolution = maxResolution;
            return this;
        }

        /**
         * A size of 0x0 works the output size out from the preview's aspect ratio.
         */
        public Builder outputSize(int width, int height) {
            // Neither value is checked, so a negative size, or one side 0 with the other not, is
            // kept as given.
            outputWidth = width;
            outputHeight = height;
            return this;
        }

        /**
         * @param fitAllCamera true streams the whole camera frame, false crops it to the preview's ratio
         */
        public Builder fitAllCamera(boolean fitAllCamera) {
            this.fitAllCamera = fitAllCamera;
            return this;
        }

        public StreamConfig build() {
            // Builds from the values set so far, so one builder can make several configs.
            return new StreamConfig(this);
        }
    }
}
