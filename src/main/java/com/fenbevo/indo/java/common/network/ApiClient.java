/*
 * Declares the loan server's HTTP endpoints as a Retrofit interface whose calls return RxJava
 * Observables, and builds one shared implementation on first use. Gson turns JSON bodies into the
 * bean types. A request is sent only when the returned Observable is subscribed, so callers choose
 * threads with subscribeOn and observeOn. Endpoints that need a session take the token as a
 * header.
 */
package com.fenbevo.indo.java.common.network;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.app.LoanApplication;
import com.fenbevo.indo.java.bean.BannerMessageDto;
import com.fenbevo.indo.java.bean.LatestLoanAppBean;
import com.fenbevo.indo.java.bean.TotalAmount;
import com.fenbevo.kotlin.data.CertBean;
import com.fenbevo.kotlin.data.DisplayBean;
import com.fenbevo.kotlin.data.LoaningAmoutBean;
import com.fenbevo.kotlin.data.ProductBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The loan server's API. Its address is the string resource api_base_url.
 */
public interface ApiClient {

    @GET("display")
    Observable<DisplayBean> displayBean();

    @GET("products")
    Observable<ArrayList<ProductBean>> products();

    @GET("banner")
    Observable<List<BannerMessageDto>> bannerMessages();

    @GET("messages")
    Observable<List<BannerMessageDto>> messages();

    @GET("certs")
    Observable<ArrayList<CertBean>> certs(@Header("token") String token);

    /**
     * Each argument becomes a URL query parameter; Retrofit leaves out one whose value is null.
     */
    @GET("loan/amount")
    Observable<LoaningAmoutBean> loaningAmount(@Query("amount") double amount, @Query("period") int period,
                                               @Query("periodUnit") String periodUnit, @Query("productId") String productId);

    @POST("loan/apply")
    Observable<LatestLoanAppBean> applyLoan(@Header("token") String token, @Body TotalAmount amount);

    @POST("sms")
    Observable<String> sendSmsCode(@Query("phone") String phone);

    /** Answers the session token. */
    @POST("login")
    Observable<String> login(@Query("phone") String phone, @Query("code") String code);

    /** Answers the uploaded file's address. */
    @POST("upload")
    Observable<String> upload(@Header("token") String token, @Query("type") String type, @Body RequestBody file);

    static ApiClient get() {
        synchronized (ApiClient.class) {
            // The class lock ensures that callers racing on several threads build the client only
            // once; later calls return the stored one.
            if (Holder.client == null) {
                // Retrofit requires the base URL to end with a slash, and the relative paths above
                // resolve against it.
                Holder.client = new Retrofit.Builder()
                        .baseUrl(LoanApplication.getInstance().getString(R.string.api_base_url))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build()
                        .create(ApiClient.class);
            }
            return Holder.client;
        }
    }

    /**
     * Interface fields are implicitly static final, so the mutable cached client lives in this
     * nested class.
     */
    final class Holder {
        static ApiClient client;
    }
}
