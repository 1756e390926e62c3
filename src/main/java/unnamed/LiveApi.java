/*
 * Declares the live-event calls for Retrofit to implement, with paths relative to the base URL of
 * the Retrofit that creates it. Request and response classes map to JSON by field name, which is
 * why their fields use snake_case to match the service's keys.
 */
package unnamed;

import io.straas.android.sdk.streaming.Resolution;
import io.straas.android.sdk.streaming.internal.LiveEventStatus;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The streaming service's HTTP API for live events.
 */
interface LiveApi {
    @POST("events")
    Call<Event> createEvent(@Body CreateEventRequest request);

    /**
     * The key goes in the query string, not in a header.
     */
    @GET("events/{id}")
    Call<Event> getEvent(@Path("id") String id, @Query("key") String key);

    /**
     * Sends only a status, such as ended, in the body.
     */
    @PUT("events/{id}")
    Call<Event> updateEvent(@Path("id") String id, @Body StatusUpdate update);

    class CreateEventRequest {
        final String title;
        final String description;
        final boolean listed;
        final Resolution max_resolution;

        CreateEventRequest(String title, String description, boolean listed, Resolution maxResolution) {
            this.title = title;
            this.description = description;
            this.listed = listed;
            this.max_resolution = maxResolution;
        }
    }

    /**
     * Filled by the converter; any key missing from the response leaves its field null.
     */
    class Event {
        String id;
        Owner owner;
        LiveEventStatus status;
        String stream_server_url;
        String stream_key;
        String embed_url;

        static class Owner {
            String id;
        }
    }

    class StatusUpdate {
        final LiveEventStatus status;

        StatusUpdate(LiveEventStatus status) {
            this.status = status;
        }
    }

    /**
     * The body of an error response. A 422 for the live-count limit carries the member's live id.
     */
    class ErrorResponse {
        String live_id;

        public ErrorResponse() {
        }

        /**
         * Null when the error body had no live_id key.
         */
        String parseLiveId() {
            return live_id;
        }
    }
}
