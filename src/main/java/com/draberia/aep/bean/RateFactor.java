package com.draberia.aep.bean;

import java.util.List;

/**
 * Plain public fields, and every value, counts and dates included, is kept as a String exactly as
 * received.
 */
public class RateFactor {

    public String multiQuoteId;// 多核查询ID,通过查询所有信息获得
    public String taskSequence;// 任务顺序
    public String skillName;// 技能组
    public String spiritName;// 方案名称
    public String firstRegDate;// 初登日期
    public String vin;// vin码
    public String engineNum;// 发动机号
    public String year;// 禁保年数
    public String firstInsureType;// 上年同保险公司投保种类(否,交强险,商业险)
    public String bwCommercialClaimTimes;// 上两年商业险出险次数
    public String bwCompulsoryClaimTimes;// 上两年交强险出险次数
    public String claimTimes;// 上一年商业险出险次数
    public String compulsoryClaimTimes;// 上一年交强险出险次数
    public String loyalty;// 忠诚度ID
    public String loyaltyReasons;// 忠诚度依据
    public String noClaimDiscountCoefficient;// 无赔款优待系数ID
    public String noClaimDiscountCoefficientReasons;// 无赔款优待系数依据
    public String queryState;// 查询状态
    public String writeBackUrl;// 回写地址
    public String updateTime;// 更新时间
    public String succeed;// 是否成功
    public String plateNum;// 车牌号
    /**
     * These lists are not created here and stay null until assigned.
     */
    public List<BizPolicies> bizPolicies;// 商业险保单列表
    public List<EfcPolicies> efcPolicies;// 交强险保单列表
    public List<ClaimInfo> bizClaims;// 商业险出险列表
    public List<ClaimInfo> efcClaims;// 交强险出险列表

    /**
     * Inner non-static classes, so creating one needs an enclosing RateFactor instance.
     */
    public class BizPolicies {// 商业险保单列表
        public String insCorpName;// 保险公司名称
        public String policyEndTime;// 保单失效时间
        public String policyId;// 商业险保单号
        public String policyStartTime;// 保单生效时间
    }

    public class EfcPolicies {// 交强险保单列表
        public String policyEndTime;// 保单失效时间
        public String policyId;// 交强险保单号
        public String policyStartTime;// 保单生效时间
    }

    /**
     * Shared by bizClaims and efcClaims; which policy type a claim belongs to is known only from
     * the list that holds it.
     */
    public class ClaimInfo {
        public String insCorpId;// 保险公司ID
        public String insCorpCode;// 保险公司代码
        public String insCorpName;// 保险公司名称
        public String policyId;// 根据出险时间，找到出险的商业险或强制险业务
        public String caseStartTime;// 报案时间
        public String caseEndTime;// 结案时间
        public String claimAmount;// 赔款
        public boolean isAccidentDeath;
    }

}
