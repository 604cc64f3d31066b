/*
 * Retrofit endpoint: a GET of "json" relative to the base URL, parsed into GeoResponse.
 */
package com.braravia.ab.banner.location.internet;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocationApiService {

    @GET("json")
    Call<GeoResponse> getLocation();
}
