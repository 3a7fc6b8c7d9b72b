/*
 * Groups the parts of one multi-quote insurance request into a single object with a getter and
 * setter per part: policy settings, vehicle, insured, beneficiary, contact, applicant, agent,
 * agency, address, delivery, payment, driver and extra attributes. Each setter stores the given
 * reference as is. The caller and this object therefore share one instance, and later changes to
 * it show through the getter. Parts that were never set read back as null.
 */
package com.draberia.aep.bean;

public class MultiQuoteInfo{

    // 保单基本参数
    InsureConfig insureConfig;
    // 车辆信息
    VehicleInfo vehicleInfo;
    // 被保险人信息
    InsuredPersonInfo insuredPersonInfoList;
    // 受益人信息
    InsuredPersonInfo beneficiariyPersonInfoList;
    // 联络人信息
    AgentInfoBean.PersonInfo contactsInfo;
    // 投保地址信息
    InsureAddress insureAddress;
    // 代理人信息
    AgentInfoBean agentInfo;
    // 投保人信息
    AgentInfoBean.PersonInfo applicantInfo;
    // 投保机构信息
    AgencyOrg agencyOrg;
    // 配送信息
    DeliverInfo deliveryInfo;
    // 支付信息
    PaymentMethod paymentMethod;
    // 驾驶人信息
    DriverPersonInfo driverInfoList;
    // 属性
    Attrs attrs;

    
	/**
	 * 获取受益人信息
	 */
	public InsuredPersonInfo getBeneficiariyPersonInfoList() {
		return beneficiariyPersonInfoList;
	}

	/**
	 * 设置受益人信息
	 */
	public void setBeneficiariyPersonInfoList(
			InsuredPersonInfo beneficiariyPersonInfoList) {
		this.beneficiariyPersonInfoList = beneficiariyPersonInfoList;
	}

	/**
	 * 获取支付信息
	 */
	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * 设置支付信息
	 */
	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * 获取配送信息
	 */
	public DeliverInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	/**
	 * 设置配送信息
	 */
	public void setDeliveryInfo(DeliverInfo deliverInfo) {
		// The parameter is named deliverInfo but it writes the deliveryInfo field, which is the
		// field getDeliveryInfo reads.
		this.deliveryInfo = deliverInfo;
	}

    /**
     * 获取投保机构信息
     */
    public AgencyOrg getAgencyOrg() {
        return agencyOrg;
    }

    /**
     * 设置投保机构信息
     */
    public void setAgencyOrg(AgencyOrg agencyOrg) {
        this.agencyOrg = agencyOrg;
    }

    /**
     * Despite the List in its name, this holds a single DriverPersonInfo rather than a collection.
     */
    public DriverPersonInfo getDriverInfoList() {
        return driverInfoList;
    }

    public void setDriverInfoList(DriverPersonInfo driverInfoList) {
        this.driverInfoList = driverInfoList;
    }

    /**
     * Like the driver field, insuredPersonInfoList and beneficiariyPersonInfoList each hold one
     * InsuredPersonInfo, not a collection.
     */
    public InsuredPersonInfo getInsuredPersonInfoList() {
        return insuredPersonInfoList;
    }

    public void setInsuredPersonInfoList(
            InsuredPersonInfo insuredPersonInfoList) {
        this.insuredPersonInfoList = insuredPersonInfoList;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public AgentInfoBean getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfoBean agentInfo) {
        this.agentInfo = agentInfo;
    }

    public AgentInfoBean.PersonInfo getContactsInfo() {
        return contactsInfo;
    }

    public void setContactsInfo(AgentInfoBean.PersonInfo contactsInfo) {
        this.contactsInfo = contactsInfo;
    }

    public InsureAddress getInsureAddress() {
        return insureAddress;
    }

    public void setInsureAddress(InsureAddress insureAddress) {
        this.insureAddress = insureAddress;
    }

    /**
     * Contact and applicant share the AgentInfoBean.PersonInfo type but live in separate fields.
     * Setting one leaves the other unchanged, even when the same person fills both roles.
     */
    public AgentInfoBean.PersonInfo getApplicantInfo() {
        return applicantInfo;
    }

    public void setApplicantInfo(AgentInfoBean.PersonInfo applicantInfo) {
        this.applicantInfo = applicantInfo;
    }

	public InsureConfig getInsureConfig() {
		return insureConfig;
	}

	public void setInsureConfig(InsureConfig insureConfig) {
		this.insureConfig = insureConfig;
	}

	public Attrs getAttrs() {
		return attrs;
	}

	public void setAttrs(Attrs attrs) {
		this.attrs = attrs;
	}


}
