/*
 * Collects string constants for the states an enquiry can hold: created, verifying, quoting,
 * verified, not insurable, verify error, quote timeout, quote error, insurable, calculating,
 * calculated, calc error, cancelled and finished, plus True and False values for an is-quote flag.
 * Being plain strings rather than an enum, nothing restricts a state field to these values.
 */
package com.draberia.aep.bean;

public class EnquiryState {
    /**
     * These are capitalised, so under equals they do not match Boolean.toString results such as
     * "true".
     */
    public static final String IsQuoteTrue = "True";
    public static final String IsQuoteFalse = "False";
    /**
     * 创建
     */
    public static final String Created = "Created";
    /**
     * 投保验证:验证中; 报价：试算中
     */
    public static final String Verifying = "Verifying";
    public static final String Quoting = "Quoting";
    /**
     * 验证通过
     */
    public static final String VerifySuccess = "VerifySuccess";
    /**
     * 不可投保
     */
    public static final String CantInsure = "CantInsure";
    /**
     * 验证异常
     */
    public static final String VerifyError = "VerifyError";
    /**
     * 询价超时
     */
    public static final String QuoteTimeout = "QuoteTimeout";
    /**
     * 报价失败
     */
    public static final String QuoteError = "QuoteError";
    /**
     * 报价成功
     */
    public static final String Insurable = "Insurable";
    /**
     * 已取消
     */
    public static final String Cancelled = "Cancelled";
    /**
     * 试算成功
     */
    public static final String CalcSuccess = "CalcSuccess";
    /**
     * 试算中
     */
    public static final String Calculating = "Calculating";
    /**
     * 试算错误
     */
    public static final String CalcError = "CalcError";
    /**
     * 已完成
     */
    public static final String Finished = "Finished";
}
