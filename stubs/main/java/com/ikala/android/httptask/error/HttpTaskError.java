/*
 * Stand-in for the maker's HTTP-task library, which is not served anywhere: a small working
 * replacement written from StreamManager's calls.
 */
package com.ikala.android.httptask.error;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonEncodingException;

import retrofit2.Call;

/**
 * Sorts the failures of HTTP calls.
 */
public class HttpTaskError {
    public static final int NETWORK = 1;
    public static final int CANCELED = 6;
    public static final int CONVERSION = 7;

    private HttpTaskError() {
    }

    /**
     * {@link #CANCELED} for a cancelled call, {@link #CONVERSION} for a response whose body could not
     * be converted, else {@link #NETWORK}.
     */
    public static int getThrowableMappingId(Call<?> call, Throwable t) {
        if (call.isCanceled()) {
            return CANCELED;
        }
        if (t instanceof JsonDataException || t instanceof JsonEncodingException) {
            return CONVERSION;
        }
        return NETWORK;
    }
}
