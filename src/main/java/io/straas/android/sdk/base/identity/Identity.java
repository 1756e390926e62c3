package io.straas.android.sdk.base.identity;

/**
 * A member's identity: the member token that the service gave the app.
 */
public class Identity {
    /**
     * Sent as "Bearer <token>" in the Authorization header of every member request built by Utils.
     */
    private final String token;

    public Identity(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
