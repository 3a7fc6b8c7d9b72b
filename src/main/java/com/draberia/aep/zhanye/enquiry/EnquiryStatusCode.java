/*
 * Holds the state strings an enquiry can carry. EnquiryRowFactory compares a VehicleEnquiry's
 * current state against them ignoring case. EnquiryAdapter instead compares literals with the same
 * text case-sensitively, so changing a value here changes row selection but not the adapter's sort
 * or muddy checks. A second group holds lowercase request states.
 */
package com.draberia.aep.zhanye.enquiry;

/**
 * <pre>
 * 报价单状态码的封装
 * 
 * src/main/java/com/draberia/aep/zhanye/enquiry/EnquiryStatusCode.java
 * 
 *      |--EnquiryStatusCode    询价单状态码的封装
 * 
 * </pre>
 * 
 */
public class EnquiryStatusCode {
    /** 初始化中 */
    public final static String Initing = "Initing";
    /** 初始化异常 */
    public final static String InitError = "InitError";
    /** 询价单创建 */
    public final static String Created = "Created";
    /** 试算中 */
    public final static String Calculating = "Calculating";
    /** 试算成功 */
    public final static String CalcSuccess = "CalcSuccess";
    /** 试算失败 */
    public final static String CalcError = "CalcError";
    /** 报价中 */
    public final static String Quoting = "Quoting";
    /** 报价成功 */
    public final static String QuoteSuccess = "QuoteSuccess";
    /** 报价失败 */
    public final static String QuoteError = "QuoteError";
    /** 更新中 */
    public final static String Updating = "Updating";
    /** 中断 */
    public final static String Interrupted = "Interrupted";
    /** 不可投 */
    public final static String CantInsure = "CantInsure";
    /** 完成 */
    public final static String Finished = "Finished";
    /** 取消 */
    public final static String Cancelled = "Cancelled";
    /** 未知 */
    public final static String Unknown = "Unknown";
    /** 报价单核保成功 */
    public final static String UnderwriteSuccess = "UnderwriteSuccess";

    /** 可投保 */
    public final static String Insurable = "Insurable";
    /** 核验失败 */
    public final static String VerifyError = "VerifyError";
    /** 核验成功 */
    public final static String VerifySuccess = "VerifySuccess";
    /** 核验中 */
    public final static String Verifying = "Verifying";
    /** 支付中 */
    public final static String Paying = "Paying";

    /** REQUEST 请求状态 */
    public final static String WAITING = "waiting";
    /**
     * ERROR through VERIFY_VEHICLEMODEL belong to the lowercase request-state group begun by
     * WAITING. EnquiryRowFactory tests none of them, nor Unknown or QuoteTimeout, so an enquiry in
     * one of these states is drawn by UnknownRow.
     */
    public final static String ERROR = "error";
    public final static String SUCCESS = "success";
    public final static String FAILED = "failed";
    public final static String VERIFY = "verify";
    public final static String VERIFY_QUESTION = "verify_question";
    public final static String ERROR_QUESTION = "error_question";
    public final static String VERIFY_CAPTCHA = "verify_captcha";
    public final static String VERIFY_VEHICLEMODEL = "verify_vehiclemodel";

    /** 询价单超时 */
    public final static String QuoteTimeout = "QuoteTimeout";
}
