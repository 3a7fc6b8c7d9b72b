package com.draberia.aep.zhanye.enquiry;

import android.content.Intent;

/**
 * Implemented by the activity hosting enquiry rows; rows cast their Context to this type to call
 * it.
 */
public interface InterfaceRowAction {

    /**
     * Same signatures as Activity's methods, so an Activity implementing this interface needs no
     * extra code for them.
     */
    public void startActivityForResult(Intent intent, int requestCode);

    public void startActivity(Intent intent);

    /**
     * 报价
     *
     * @param enquiryId
     */
    public void enquiryRequstQuote(String enquiryId);

    /**
     * 重新报价
     *
     * @param enquiryId
     */
    public void enquiryReRequstQuote(String enquiryId);

    /**
     * 更新投保信息
     *
     * @param enquiryId
     * @param statusCode
     */
    public void updateEnquiryInfo(String enquiryId, String statusCode);

    /**
     * 录入验证码答案
     *
     * @param enquiryId
     */
    public void requestInputVerifyQutestion(String enquiryId);

}
