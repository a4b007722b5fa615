/*
 * Retrofit endpoint that fetches price rows from custom.php, sending each argument as the query
 * parameter named in its annotation. The void return plus Callback makes the call asynchronous,
 * and the parsed list arrives in the callback.
 */
package com.zenmeno.finance.m1010.contract;

import com.zenmeno.finance.m1010.data.Price;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PriceApi {

    @GET("/custom.php")
    public void priceResponse(@Query("excode") String excode, @Query("code") String code, @Query("time") String time,
                              @Query("token") String token, @Query("key") String key, Callback<ArrayList<Price>> response);

}
