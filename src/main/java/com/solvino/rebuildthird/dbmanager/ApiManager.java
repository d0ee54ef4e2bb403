/*
 * Builds one Retrofit client for ApiService on first use and hands it out from then on. An OkHttp
 * interceptor adds the session cookie, Gson converts the bodies and the RxJava call adapter lets
 * service methods return observables. getInstance is synchronized, so concurrent first calls still
 * create only one instance.
 */
package com.solvino.rebuildthird.dbmanager;

import android.text.TextUtils;

import com.solvino.rebuild.util.Contants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理:Retrofit + Gson + RxJava,登录后的请求带上 JSESSIONID
 */
public class ApiManager {

    private static ApiManager instance;

    private ApiService apiService;

    private ApiManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        //登录后服务器返回的session
                        if (!TextUtils.isEmpty(Contants.session)) {
                            // header replaces any Cookie header already on the request instead of
                            // adding a second one.
                            request = request.newBuilder()
                                    .header("Cookie", "JSESSIONID=" + Contants.session)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Contants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public ApiService httpService() {
        return apiService;
    }
}
