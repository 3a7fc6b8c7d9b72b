/*
 * Callback that receives the raw JSON reply of the accessCode request.
 */
package com.draberia.exhihall.payment.bestpay;

import org.json.JSONObject;

public interface IPayATMRequest{
	public void onSuccess(JSONObject response);
}
