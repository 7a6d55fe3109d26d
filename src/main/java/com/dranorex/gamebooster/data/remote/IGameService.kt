/*
 * Declares the Retrofit endpoints for accounts, app configuration, usage history, licenses,
 * purchase verification and push tokens. Every call except registerVip returns an RxJava Flowable
 * or Observable, so the request goes out only when the stream is subscribed. registerVip returns a
 * Call, which is run with execute or enqueue. HeaderInterceptor in this package compares request
 * paths with the checkVIP path when it decides whether a 403 sends the user back to login.
 */
package com.dranorex.gamebooster.data.remote

import com.dranorex.gamebooster.data.FcmRequest
import com.dranorex.gamebooster.data.UpdateFcmDataResponse
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.ConfigApp
import com.dranorex.gamebooster.data.model.History
import com.dranorex.gamebooster.data.model.InfoPurchase
import com.dranorex.gamebooster.data.model.RegisterResponse
import com.dranorex.gamebooster.data.model.User
import com.dranorex.gamebooster.data.model.UserLicense
import com.dranorex.gamebooster.data.model.VerifyPay
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IGameService {


    // user
    @GET("oauth_api/users/me")
    fun checkVIP(): Flowable<BaseResponse<User>>

    @GET("release/")
    fun getAppConfig(): Flowable<BaseResponse<ConfigApp>>

    /**
     * Both filters are sent as URL query parameters on a GET. The time value is passed through as
     * a plain string, with no formatting here.
     */
    @GET("oauth_api/users/logs")
    fun getHistory(
        @Query("username") username: String,
        @Query("time") time: String
    ): Flowable<BaseResponse<List<History>>>

    @GET("oauth_api/users/license")
    fun getListLicense(
        @Query("rand") rand: String
    ): Flowable<BaseResponse<List<UserLicense>>>
    /**
     * This is a POST with no body, so rand travels in the query string rather than as a form
     * field.
     */
    @POST("oauth_api/users/reset_license")
    fun resetListLicense(
        @Query("rand") rand: String
    ): Flowable<BaseResponse<UserLicense>>

    /**
     * The query part is written into the path literal. The request therefore carries a users query
     * key alongside the form-encoded body.
     */
    @POST("oauth_api/index.php?users")
    @FormUrlEncoded
    fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("user_email") userEmail: String,
        @Field("user_dob_day") day: Int,
        @Field("user_dob_month") month: Int,
        @Field("user_dob_year") year: Int
    ): Flowable<RegisterResponse>

    /**
     * Credentials go in a form-encoded body. The reply wraps a User, the same type checkVIP
     * returns.
     */
    @POST("oauth_api/token/")
    @FormUrlEncoded
    fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Flowable<BaseResponse<User>>

    @FormUrlEncoded
    @POST("check_2/")
    fun registerVip(
        @Field("oauth_token") oauth_token: String?,
        @Field("username") username: String?,
        @Field("package") packageName: String?,
        @Field("imei") imei: String?,
        @Field("token") token: String?,
        @Field("orderid") orderid: String?
    ): Call<VerifyPay>?

    @FormUrlEncoded
    @POST("check_2/")
    fun registerVipOb(
        @Field("oauth_token") oauth_token: String?,
        @Field("username") username: String?,
        @Field("package") packageName: String?,
        @Field("imei") imei: String?,
        @Field("token") token: String?,
        @Field("orderid") orderid: String?
    ): Observable<VerifyPay>?

    @GET("auth_order/")
    fun checkOrder(
        @Query("orderid") orderid: String?
    ): Flowable<InfoPurchase?>?

    @POST("/oauth_api/vip/auth/")
    fun updateInfoUser(@Body infoPurchase: InfoPurchase): Observable<BaseResponse<User?>>?

    @POST("oauth_api/users/{userId}/token_fcm")
    fun updateFcm(@Path("userId") userId: String, @Body fcmRequest: FcmRequest): Flowable<BaseResponse<UpdateFcmDataResponse>>
}
