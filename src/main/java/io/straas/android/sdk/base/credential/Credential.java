package io.straas.android.sdk.base.credential;

import android.content.Context;

/**
 * The app's credential: its application Context and its client key, given once with
 * {@link #init(Context, String)} before the SDK is used.
 */
public class Credential {
    private static Context context;
    private static String key;

    private Credential() {
    }

    public static void init(Context context, String key) {
        // Keeps the application Context rather than the one passed in, so an Activity given here
        // is not held for the life of the process.
        Credential.context = context.getApplicationContext();
        Credential.key = key;
    }

    public static Context getContext() {
        return context;
    }

    public static String getKey() {
        return key;
    }
}
