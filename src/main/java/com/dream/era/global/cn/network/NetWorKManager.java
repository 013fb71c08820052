/*
 * Synchronous wrappers around ApiService. Each method builds the service from the shared
 * RetrofitClient and fills in either the token held by WeiXinManager or a value supplied by the
 * caller. It then runs the call on the current thread and returns the reply body as JSON text.
 * Every method repeats the same steps, so a change to error handling has to be made in each one.
 * The calls block, so callers must run them off the Android main thread.
 */
package com.dream.era.global.cn.network;

import com.google.gson.JsonObject;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class NetWorKManager {

  public static String fetchToken(String code) throws IOException {
    // create() is called anew each time. The Retrofit instance and its OkHttp client are shared
    // through RetrofitClient.Singleton, whose first use builds them.
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    Call<JsonObject> call = apiService.getToken(code);
    // execute() blocks until the reply arrives and throws IOException when the connection or read
    // fails. That exception reaches the caller unchanged.
    Response<JsonObject> response = call.execute();
    // Retrofit gives a null body for a non-2xx reply. For example, a 500 from the server ends in
    // the empty string below, and its error body is discarded.
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    // An empty string, not null, marks a missing body, so callers have to check for it before
    // parsing.
    return "";
  }

  public static String fetchSurplus() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    // The token is read at call time. CommonParamsInterceptor also sends it as a header.
    Call<JsonObject> call = apiService.getSurplus(WeiXinManager.getInstance().token);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }

  public static String fetchRechargeList() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    Call<JsonObject> call = apiService.getRechargeList(WeiXinManager.getInstance().token);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  /**
   * Same steps as fetchRechargeList, but against the order path instead of the recharge path.
   */
  public static String fetchOrderRechargeList() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    Call<JsonObject> call = apiService.getOrderRechargeList(WeiXinManager.getInstance().token);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  public static String cancelMember() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    // The JSON body is just {"token": …}, built fresh for this call.
    Map<String, Object> postData = new HashMap<>();
    postData.put("token", WeiXinManager.getInstance().token);
    Call<JsonObject> call = apiService.cancelMember(postData);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  /**
   * The caller's map is sent as it is, with no token added here. The caller must include any
   * fields the server needs.
   */
  public static String rechargeWxPrePayRequest(HashMap<String, Object> postData) throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    Call<JsonObject> call = apiService.rechargeWxPrePay(postData);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  public static String orderWxPrePayRequest(HashMap<String, Object> postData) throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    Call<JsonObject> call = apiService.orderWxPrePay(postData);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }

  public static String fetchRechargeTypes() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    Call<JsonObject> call = apiService.getRechargeTypeList(WeiXinManager.getInstance().token);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  public static String fetchMemberTypes() throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    Call<JsonObject> call = apiService.getMemberTypeList(WeiXinManager.getInstance().token);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }

  /**
   * Keyed by rechargeCode, with no token in the query. The header token still goes along through
   * the interceptor.
   */
  public static String fetchRechargeTradeState(String rechargeCode) throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);

    Call<JsonObject> call = apiService.getRechargeTradeState(rechargeCode);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  public static String fetchOrderTradeState(String rechargeCode) throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    Call<JsonObject> call = apiService.getOrderTradeState(rechargeCode);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
  /**
   * As with the pre-pay methods, the body is exactly the caller's map.
   */
  public static String addConsume(HashMap<String, Object> postData) throws IOException {
    ApiService apiService = RetrofitClient.Singleton.instance.retrofit.create(ApiService.class);
    Call<JsonObject> call = apiService.addConsume(postData);
    Response<JsonObject> response = call.execute();
    JsonObject result = response.body();
    if (result != null) {
      return result.toString();
    }
    return "";
  }
}
