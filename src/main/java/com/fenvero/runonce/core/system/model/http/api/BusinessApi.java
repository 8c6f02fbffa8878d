/*
 * Declares the Retrofit endpoints the app posts JSON to for face-photo checks. Each call returns
 * an RxJava Observable of the parsed response. Four methods take the full target URL and the
 * Authorization header value on every call, so the caller picks the server. They differ only in
 * the request body: the plain photo and card body, the public-security body, that body with
 * validity dates, or an encrypted body. The image-identify call instead uses a URL fixed in its
 * annotation.
 */
package com.fenvero.runonce.core.system.model.http.api;

import com.fenvero.runonce.core.system.model.http.bean.ImageIdentifyBean;
import com.fenvero.runonce.core.system.model.http.bean.ImageIdentifyResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareBean2;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareEncryptBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareForPublicSecurityBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareForPublicSecurityWithDateBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultForPublicSecurityBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface BusinessApi {

    /**
     * Posts the plain photo-and-card body to the given URL and parses a result bean of a different
     * type from the one the public-security variants return.
     */
    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<Photo2CardCompareResultBean> photoToCardCompare(@Url String url, @Header("Authorization") String authorization, @Body Photo2CardCompareBean2 photo2CardCompareBean);

    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<Photo2CardCompareResultForPublicSecurityBean> photoToCardCompareForPublicSecurity(@Url String url, @Header("Authorization") String authorization, @Body Photo2CardCompareForPublicSecurityBean photo2CardCompareBean);

    // 携带时间参数版本
    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<Photo2CardCompareResultForPublicSecurityBean> photoToCardCompareForPublicSecurityWithDate(@Url String url, @Header("Authorization") String authorization, @Body Photo2CardCompareForPublicSecurityWithDateBean photo2CardCompareBean);


    // 加密请求体版本
    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<Photo2CardCompareResultForPublicSecurityBean> photoToCardCompareForPublicSecurityEncrypt(@Url String url, @Header("Authorization") String authorization, @Body Photo2CardCompareEncryptBean photo2CardCompareBean);

    @POST("http://203.0.113.1:48088//fms/services/rest/remoteHumanService/findhumansFromUploadPicOfferTo54Department")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ImageIdentifyResultBean> imageIdentify(@Body ImageIdentifyBean bean);
}
