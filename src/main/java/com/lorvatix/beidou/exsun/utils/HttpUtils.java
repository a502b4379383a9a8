/*
 * Builds Retrofit clients for the upload API and keeps one shared OkHttpClient in static state.
 * genericClient reuses that client while the token stays the same and rebuilds it when a different
 * token arrives. The rebuilt client shares one disk cache and adds the token header to each
 * request. getRetrofit wraps the shared client with a base URL and Gson parsing, and HttpInterface
 * declares the multipart image upload that it can create.
 */
package com.lorvatix.beidou.exsun.utils;

import com.dcloud.android.annotation.NonNull;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.models.BaseModel;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class HttpUtils {
    /*okHttp retrofit*/
    private static OkHttpClient httpClient ;
    /**
     * Holds the token the current httpClient was built with; genericClient compares against it on
     * each call.
     */
    private static String m_Str_Token = "";
    private static Cache cache;
    public static HttpUtils getInstance() {
        return new HttpUtils();
    }
    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * Each call builds a new Retrofit for str_url whose requests go through
     * genericClient(str_token), so passing a new token also replaces the shared client.
     */
    public Retrofit getRetrofit(@NonNull String str_url,String str_token) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(str_url).client(genericClient(str_token))
                .build();
    }

    public static OkHttpClient genericClient(String str_Token) {
        // A token different from the last one drops the client so that it is rebuilt below; a null
        // token also drops it, since equals(null) is false.
        if (!m_Str_Token.equals(str_Token)) {
            httpClient = null;
        }
        m_Str_Token = str_Token;
        if (m_Str_Token == null)
           m_Str_Token = "";
        if (httpClient == null) {
            // The null test is repeated under the class lock, so two threads that both see null
            // build only one client.
            synchronized (HttpUtils.class) {
                if (httpClient == null) {
                    final String token = str_Token;
                    // The disk cache lives in cacheDir/HttpCache and holds up to 1024 * 1024 * 50
                    // = 52,428,800 bytes (50 MB). It is opened once and shared by rebuilt clients.
                    if (cache == null)
                        cache = new Cache(new File(BaseApplication.getAppContext().getCacheDir(), "HttpCache"),
                                1024 * 1024 * 50);
                    httpClient =
                            new OkHttpClient.Builder()
                                    .cache(cache)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Chain chain) throws IOException {
                                            // Every request asks the server to close the
                                            // connection afterwards; access_token is added only
                                            // when a token was passed.
                                            Request request = null;
                                            if (token == null)
                                                request = chain.request().newBuilder().addHeader("Connection", "close").build();
                                            else
                                                request = chain.request().newBuilder().addHeader("Connection", "close").addHeader("access_token", token).build();
                                            return chain.proceed(request);
                                        }
                                    })
                                    .build();
                }
            }
        }
        return httpClient;
    }

    /**
     * Declares a multipart POST to /InstallUploadImage that sends one file part plus ServiceNum,
     * ConstructId, VehicleNo and RecordHisId text parts; the reply is parsed as BaseModel.
     */
    public interface HttpInterface {
        /*图片上传*/
        @Multipart
        @POST("/InstallUploadImage")
        Call<BaseModel> updataPicture(@Part MultipartBody.Part file, @Part("ServiceNum") RequestBody serviceNum,
                                                   @Part("ConstructId") RequestBody constructId, @Part("VehicleNo") RequestBody vehicleNo, @Part("RecordHisId") RequestBody recordHisId);

    }

}
