/*
 * Retrofit call that fetches a file from the given URL with an Authorization header; @Streaming
 * leaves the body unbuffered so it can be copied to disk piece by piece.
 */
package com.callavex.base.rxhttp.download;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 文件下载
 */
public interface DownloadApi {

    @Streaming
    @GET
    Observable<ResponseBody> downLoadFileWithAuth(@Header("Authorization") String token, @Url String url);
}
