/*
 * Declares a Retrofit endpoint that POSTs a string map as the JSON body and emits the parsed
 * ResWanShanInfo reply as an Observable.
 */
package com.welvivik.driverapp.http;

import com.welvivik.driverapp.modules.user.beans.ResWanShanInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RetrofitService {
    @POST("tocapp/modifyUserInfnOfHeavy")
    Observable<ResWanShanInfo> postWanShaninfo(@Body Map<String,String> map);
}
