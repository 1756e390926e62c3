package unnamed;

import io.straas.android.sdk.streaming.BaseImageFilter;

/**
 * Applies an app's {@link BaseImageFilter} to the session's frames.
 */
class FilterAdapter {
    private final BaseImageFilter filter;

    FilterAdapter(BaseImageFilter filter) {
        this.filter = filter;
    }

    byte[] apply(byte[] frame, Size size) {
        // The filter's return value replaces the frame and is sent as it is; the size given is the
        // preview's.
        return filter.process(frame, size.width, size.height);
    }
}
