/*
 * Retrofit interface with one POST whose full address is passed on each call through @Url; the
 * request bean goes out as a JSON body.
 */
package com.fenvero.runonce.core.jshandler.model.http.api;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 车险网关
 */
public interface TrafficApi {

    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<TrafficResponseBean> gateWay(@Url String url, @Body TrafficRequestBean requestBean);
}
