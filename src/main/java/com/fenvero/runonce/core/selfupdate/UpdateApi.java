/*
 * Retrofit GET at a fixed path that emits one AppVersionBean describing the latest version.
 */
package com.fenvero.runonce.core.selfupdate;

import com.fenvero.runonce.core.http.HttpConstant;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * 根据包名查询最新版本
 */
public interface UpdateApi {

    @GET(HttpConstant.PATH_SELF_UPDATE)
    Observable<AppVersionBean> latest();
}
