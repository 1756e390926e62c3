package unnamed;

import io.straas.android.sdk.streaming.StreamConfig;

/**
 * What {@link CameraSession#openCamera(CameraConfig)} needs. Rotation flags 16, 32, 64 and 128 stand
 * for 0, 90, 180 and 270 degrees; bit 0 marks the front camera, whose image is mirrored.
 */
class CameraConfig {
    int camera;
    Size maxSize;
    /** Null: worked out from the camera frame and {@link #aspectRatio}. */
    Size outputSize;
    boolean fitAllCamera;
    float aspectRatio;
    int frontRotation;
    int backRotation;

    /**
     * Every field starts at 0 or null. An aspectRatio of 0 leaves the output frame uncropped.
     */
    static CameraConfig create() {
        return new CameraConfig();
    }

    void setCamera(int camera) {
        this.camera = camera;
    }

    void setMaxSize(Size maxSize) {
        this.maxSize = maxSize;
    }

    void setOutputSize(Size outputSize) {
        this.outputSize = outputSize;
    }

    void setFitAllCamera(boolean fitAllCamera) {
        this.fitAllCamera = fitAllCamera;
    }

    void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void setFrontRotation(int frontRotation) {
        this.frontRotation = frontRotation;
    }

    void setBackRotation(int backRotation) {
        this.backRotation = backRotation;
    }

    /**
     * The degrees of the opened camera's rotation flag.
     */
    int getRotationDegrees() {
        // Masking with ~1 clears the front-camera bit, so the flag 33 (front camera, 90 degrees)
        // gives 90.
        int flag = (camera == StreamConfig.Builder.CAMERA_FRONT ? frontRotation : backRotation) & ~1;
        switch (flag) {
            case 32:  return 90;
            case 64:  return 180;
            case 128: return 270;
            // Any other flag, 16 included, gives 0 degrees.
            default:  return 0;
        }
    }
}
