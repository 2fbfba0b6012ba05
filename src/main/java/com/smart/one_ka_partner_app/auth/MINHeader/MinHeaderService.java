/*
 * Retrofit endpoint that fetches a MinHeader from the retailer validate-min-headers API.
 */
package com.smart.one_ka_partner_app.auth.MINHeader;

import com.smart.one_ka_partner_app.models.MinHeader;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MinHeaderService {
    @GET("api/v1/retailers/validate-min-headers")
    Call<MinHeader> getMinHeader();
}
