/*
 * Two form-encoded POSTs whose paths resolve against ApiHelper.baseUrl. Product replies are parsed
 * by Gson into a map read for code and data, while subscription replies stay raw.
 */
package com.ey.sdk.google.pay.data.net;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server that verifies Google Play purchases.
 */
public interface VerifyApi {

    @FormUrlEncoded
    @POST("verify/product")
    Call<Map<String, Object>> verifyProduct(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verify/subscription")
    Call<ResponseBody> verifySubscription(@FieldMap Map<String, String> params);
}
