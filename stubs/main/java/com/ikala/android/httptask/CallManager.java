/*
 * Stand-in for the maker's HTTP-task library, which is not served anywhere: a small working
 * replacement written from StreamManager's calls.
 */
package com.ikala.android.httptask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps the calls in flight that were made with it, so that they can be cancelled together.
 */
public class CallManager {
    private final Set<Call<?>> calls = new HashSet<>();

    /**
     * Cancels each call still in flight.
     */
    public void cancelAllCalls() {
        for (Call<?> call : take()) {
            call.cancel();
        }
    }

    private synchronized ArrayList<Call<?>> take() {
        ArrayList<Call<?>> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    private synchronized void add(Call<?> call) {
        calls.add(call);
    }

    private synchronized void remove(Call<?> call) {
        calls.remove(call);
    }

    /**
     * A Retrofit callback that keeps its call with the manager (if any) until the call ends.
     * Subclasses call super in onResponse and onFailure.
     */
    public static class Callback<T> implements retrofit2.Callback<T> {
        private final CallManager manager;

        public Callback(CallManager manager, Call<T> call, Object tag) {
            this.manager = manager;
            if (manager != null) {
                manager.add(call);
            }
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (manager != null) {
                manager.remove(call);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (manager != null) {
                manager.remove(call);
            }
        }
    }
}
