/*
 * Callbacks a car lookup uses to report its start, JSON success, failure, parsed result and the
 * next page to show.
 */
package com.draberia.aep.zhanye.process;

import com.draberia.aep.bean.QueryCar;

import org.json.JSONObject;

public interface IQueryCarListner {
     void onStart();
     void switchNextPager(int index);
     void onSuccess(JSONObject jsonObject);
     void onFailure(Throwable error, String content);
     void onResult(QueryCar queryCar);
}
