/*
 * Builds one Retrofit proxy of RetrofitService on first use, with Gson converting bodies and
 * RxJava 2 call adapters. It also supplies a scheduler that runs tasks on the Android main thread.
 */
package com.welvivik.driverapp.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of {@link RetrofitService}, on the API host.
 */
public class RetrofitClient {
    /**
     * Endpoint paths in RetrofitService resolve relative to this base URL. Retrofit requires the
     * trailing slash.
     */
    private static final String BASE_URL = "http://api.example:18080/api/vendor/";

    private static RetrofitService service;

    private RetrofitClient() {
    }

    /**
     * Synchronized, so the first caller builds the proxy and every later caller gets the same one.
     */
    public static synchronized RetrofitService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return service;
    }

    /** Delivers the results on the main thread. */
    public static Scheduler mainThread() {
        // Each call creates a new Handler and scheduler. Every task is posted to the main looper,
        // so it runs after the current main-thread work, even when it is scheduled from the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
