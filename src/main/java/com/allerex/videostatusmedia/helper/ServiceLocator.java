/*
 * Keeps a single static Retrofit instance with a Gson converter and checks the configured base URL
 * on every call.
 */
package com.allerex.videostatusmedia.helper;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.app.MyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the one Retrofit client. Its base URL comes from resources and the "api_base_url"
 * setting overrides it; a changed setting gets a new client.
 */
public class ServiceLocator {

    private static Retrofit client;

    /**
     * Synchronized so that two threads can't replace client at the same time.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = AppPreferences.getInstance().getString("api_base_url",
                MyApplication.getInstance().getString(R.string.api_base_url));
        // Rebuilt whenever the instance's base URL text differs from the current setting;
        // Retrofit's builder rejects a base URL that doesn't end in "/".
        if (client == null || !client.baseUrl().toString().equals(baseUrl)) {
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
