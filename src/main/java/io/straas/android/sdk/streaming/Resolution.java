package io.straas.android.sdk.streaming;

import com.squareup.moshi.Json;

/**
 * The largest resolution a stream may have.
 */
public enum Resolution {
    /**
     * Moshi writes these as "720p" and "1080p". The names start with an underscore because a Java
     * name cannot begin with a digit.
     */
    @Json(name = "720p") _720p,
    @Json(name = "1080p") _1080p
}
