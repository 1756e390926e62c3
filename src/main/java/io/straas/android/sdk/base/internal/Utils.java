/*
 * Builds Retrofit clients for calls made as a member. Each request first gets a bearer
 * Authorization header from the given Identity, then passes through the caller's interceptors in
 * array order. Bodies go through Moshi, and the base URL is Configuration.endpointOverride when it
 * is set at build time, else the given endpoint.
 */
package io.straas.android.sdk.base.internal;

import java.io.IOException;

import io.straas.android.sdk.base.identity.Identity;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class Utils {
    private Utils() {
    }

    /**
     * A Retrofit for the endpoint (or {@link Configuration#endpointOverride}) whose requests carry
     * the member's token and pass through the given interceptors.
     */
    public static Retrofit createMemberRetrofit(String endpoint, final Identity identity, Interceptor[] interceptors) {
        // Added first, so the interceptors added below already see the Authorization header;
        // header() replaces any value the request had.
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + identity.getToken())
                        .build());
            }
        });
        for (Interceptor interceptor : interceptors) {
            client.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(Configuration.endpointOverride != null ? Configuration.endpointOverride : endpoint)
                .client(client.build())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
    }
}
