/*
 * Declares the Retrofit endpoints the app calls on its sound server and on a second host, each
 * answering with a raw Gson JsonObject that callers parse themselves. Every path is an absolute
 * URL, which Retrofit uses in place of the client's base URL. GET calls pass a token, code or
 * rechargeCode as a query parameter. POST calls send a caller-built map that the Gson converter
 * writes as the JSON body.
 */
package com.dream.era.global.cn.network;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
  /**
   * Takes a code rather than a token, so it can be called before any token is held.
   */
  @GET("https://www.soundservice.example/sound_api/authorize/get_token")
  retrofit2.Call<com.google.gson.JsonObject> getToken(
      @Query("code") String code);

  @GET("https://www.soundservice.example/sound_api/authorize/get_member_by_token")
  retrofit2.Call<com.google.gson.JsonObject> getMemberByToken(
      @Query("token") String token);

  @GET("https://www.soundservice.example/sound_api/consume/get_surplus")
  retrofit2.Call<com.google.gson.JsonObject> getSurplus(
      @Query("token") String token);

  /**
   * The body keys are whatever the caller put in the map.
   */
  @POST("https://www.soundservice.example/sound_api/consume/add_consume")
  retrofit2.Call<com.google.gson.JsonObject> addConsume(
      @Body Map<String, Object> postData);

  @GET("https://www.soundservice.example/sound_api/recharge/get_recharge_list")
  retrofit2.Call<com.google.gson.JsonObject> getRechargeList(
      @Query("token") String token);

  @GET("https://www.soundservice.example/sound_api/order/get_recharge_list")
  retrofit2.Call<com.google.gson.JsonObject> getOrderRechargeList(
      @Query("token") String token);

  @POST("https://www.soundservice.example/sound_api/authorize/cancel_member")
  retrofit2.Call<com.google.gson.JsonObject> cancelMember(
      @Body Map<String, Object> postData);

  @POST("https://www.soundservice.example/sound_api/recharge/wx_pre_pay")
  retrofit2.Call<com.google.gson.JsonObject> rechargeWxPrePay(
      @Body Map<String, Object> postData);

  /**
   * Goes to a different host from all the other endpoints, but still passes through the same
   * client and its interceptors.
   */
  @POST("https://promptservice.example/prompt-client/api/get_video_real_url")
  retrofit2.Call<com.google.gson.JsonObject> getVideoRealUrl(
      @Body Map<String, Object> postData);

  /**
   * Queried with a rechargeCode rather than a token. The recharge and order paths are separate
   * endpoints with the same shape.
   */
  @GET("https://www.soundservice.example/sound_api/recharge/get_trade_state")
  retrofit2.Call<com.google.gson.JsonObject> getRechargeTradeState(
      @Query("rechargeCode") String rechargeCode);

  @GET("https://www.soundservice.example/sound_api/order/get_trade_state")
  retrofit2.Call<com.google.gson.JsonObject> getOrderTradeState(
      @Query("rechargeCode") String rechargeCode);

  @GET("https://www.soundservice.example/sound_api/recharge_type/get_list")
  retrofit2.Call<com.google.gson.JsonObject> getRechargeTypeList(
      @Query("token") String token);

  @POST("https://www.soundservice.example/sound_api/order/wx_pre_pay")
  retrofit2.Call<com.google.gson.JsonObject> orderWxPrePay(
      @Body Map<String, Object> postData);

  @GET("https://www.soundservice.example/sound_api/member_type/get_list")
  retrofit2.Call<com.google.gson.JsonObject> getMemberTypeList(
      @Query("token") String token);
}
