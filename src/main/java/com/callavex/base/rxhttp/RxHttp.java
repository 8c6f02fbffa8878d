/*
 * Builds Retrofit service proxies that all share one lazily created OkHttp client. The client has
 * 30 second connect, read and write timeouts and a server-override interceptor. The base URL comes
 * from the static Config, which must be set before createService is called, because Retrofit
 * refuses a null base URL. Each createService call builds a new Retrofit instance but reuses the
 * client.
 */
package com.callavex.base.rxhttp;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 服务工厂（OkHttp + Gson + RxJava2）。When the system property runonce.server is set
 * (e.g. http://127.0.0.1:18080), every request goes to its scheme, host and port instead of the
 * URL's own.
 */
public final class RxHttp {
    public static final String SERVER_PROPERTY = "runonce.server";

    private static final long TIMEOUT_SECONDS = 30;
    /**
     * Shared, mutable configuration; since the base URL is read when a service is built, a later
     * baseUrl call affects only services created afterwards.
     */
    private static final Config CONFIG = new Config();
    private static OkHttpClient sClient;

    private RxHttp() {
    }

    public static Config config() {
        return CONFIG;
    }

    public static <T> T createService(Class<T> cls, Context context) {
        return new Retrofit.Builder()
                .baseUrl(CONFIG.mBaseUrl)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(cls);
    }

    /**
     * Being synchronized, concurrent first calls still build only one client.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(new ServerInterceptor())
                    .build();
        }
        return sClient;
    }

    public static final class Config {
        private String mBaseUrl;

        public Config baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }
    }

    // The server setting: requests keep their path and query, and take the server's address.
    private static final class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding the client.
            String server = System.getProperty(SERVER_PROPERTY);
            if (server == null || server.isEmpty()) {
                return chain.proceed(request);
            }
            HttpUrl target = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
