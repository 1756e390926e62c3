package io.straas.android.sdk.base.internal;

/**
 * SDK-wide settings.
 */
public class Configuration {
    /**
     * A constant false, so any block guarded by it never runs.
     */
    public static final boolean ENABLE_LOG = false;

    /**
     * A base URL used instead of the endpoint that the SDK names, such as a test service; null keeps
     * that endpoint. Read when a StreamManager is made.
     */
    public static String endpointOverride;

    private Configuration() {
    }
}
