/*
 * Declares the backend calls for Retrofit. Each call sends its arguments as a form-encoded POST to
 * a path under the client's base URL. Gson maps the JSON reply to the named model, except in
 * updateFcmToken, whose raw body is left unparsed. Every field is sent as text, so the caller
 * formats numbers such as user_id and amount.
 */
package com.game.esports.WarAdda.API;

import com.game.esports.WarAdda.model.ApiResponse;
import com.game.esports.WarAdda.model.CheckEmailPhoneResponse;
import com.game.esports.WarAdda.model.CheckEmailResponse;
import com.game.esports.WarAdda.model.LoginResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MyApi {

    /**
     * Both email and phone are sent with each check. The reply carries the check result, login_via
     * and a message.
     */
    @FormUrlEncoded
    @POST("check-account")
    Call<CheckEmailPhoneResponse> checkEmailOrPhoneExists(@Field("email") String email,
                                                          @Field("phone") String phone);

    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> loginUser(@Field("email_or_phone") String emailOrPhone,
                                  @Field("password") String password);

    @FormUrlEncoded
    @POST("check-email")
    Call<CheckEmailResponse> checkEmailExists(@Field("email") String email);

    /**
     * Carries the access token from login in the Authorization header. Retrofit leaves the header
     * out when the argument is null.
     */
    @FormUrlEncoded
    @POST("update-fcm-token")
    Call<ResponseBody> updateFcmToken(@Header("Authorization") String authorization,
                                      @Field("fcm_token") String fcmToken);

    /**
     * All nine values go as strings, including amount, date and time, so their format is whatever
     * the caller passes.
     */
    @FormUrlEncoded
    @POST("add-deposit")
    Call<ApiResponse> addDepositTransaction(@Field("user_id") String userId,
                                            @Field("type") String type,
                                            @Field("note") String note,
                                            @Field("amount") String amount,
                                            @Field("date") String date,
                                            @Field("time") String time,
                                            @Field("order_id") String orderId,
                                            @Field("method") String method,
                                            @Field("status") String status);
}
