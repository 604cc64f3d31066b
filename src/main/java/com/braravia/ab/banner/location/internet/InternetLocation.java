package com.braravia.ab.banner.location.internet;

import android.util.Log;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.storage.SettingsStorage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Looks the country up from the phone's public address (ip-api, Constants.URL) and stores it in
 * the settings. The lookup runs in the background; a failed lookup leaves the stored code as it
 * was.
 */
public class InternetLocation {

    /**
     * Returns at once and builds a new Retrofit client on each call; the result arrives later in
     * one of the two callbacks.
     */
    public void getCountryLocation() {
        LocationApiService service = new Retrofit.Builder()
                .baseUrl(Constants.URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocationApiService.class);
        service.getLocation().enqueue(new Callback<GeoResponse>() {
            @Override
            public void onResponse(Call<GeoResponse> call, Response<GeoResponse> response) {
                GeoResponse geoResponse = response.body();
                // A reply with no body or no country code changes nothing, so the code stored
                // earlier stays in use.
                if (geoResponse != null && geoResponse.getCountryCode() != null) {
                    SettingsStorage.getSettings().setCountryCode(geoResponse.getCountryCode());
                    // The value is saved, then reloaded so the in-memory settings match storage.
                    SettingsStorage.saveSettings();
                    SettingsStorage.loadSettings();
                    Log.d("TAG", "location by internet " + SettingsStorage.getSettings().getCountryCode());
                }
            }

            @Override
            public void onFailure(Call<GeoResponse> call, Throwable t) {
                // A network failure is only logged; the stored country code stays as it was.
                Log.w("TAG", "location by internet failed: " + t.getMessage());
            }
        });
    }
}
