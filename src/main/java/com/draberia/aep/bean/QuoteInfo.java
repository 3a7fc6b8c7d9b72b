/*
 * Serializable container for one quote, holding one reference per section: agent and agency,
 * insured, driver and owner, applicant, beneficiary, vehicle details and price, tax payer,
 * payment, delivery, address, dates, recent insurance, contacts and configuration. Each getter
 * returns the field as stored and each setter replaces it, with no copying, validation or
 * defaults, so a section that was never set reads as null. The fields are package-private, so code
 * in the same package can also read and write them directly, bypassing the accessors.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class QuoteInfo implements Serializable{
    /**
     * Fixing the id keeps streams written before a compatible field change readable. Changing the
     * number makes previously serialized data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -1249589280386359117L;
    /**
     * Serializing a QuoteInfo writes every non-null field declared here, so the type of each such
     * field must itself be Serializable, or writeObject throws NotSerializableException.
     */
    Attrs attrs;
    AgentInfoBean agentInfo;
    AgencyOrg agencyOrg; // 渠道
    /**
     * Holds one InsuredPersonInfo, not a collection. It is separate from the insuredPersonInfo
     * field of the same type, and setting one leaves the other unchanged.
     */
    InsuredPersonInfo insuredPersonInfoList;
    /**
     * Likewise holds a single DriverPersonInfo. It is independent of the driver field of type
     * Driver declared further down.
     */
    DriverPersonInfo driverInfoList;
    VehiclePrice vehiclePrice;
    VehicleModelInfo vehicleModelInfo;
    TaxPayer taxPayer;
    ApplicantInfo applicantInfo;
    InsuredPersonInfo insuredPersonInfo;
    BeneficiariyPersonInfo beneficiariyPersonInfo;
    DeliverInfo deliverInfo;
    OwnerInfo ownerInfo;
    InsureAddress insureAddress;
    InsureDate insureDate;
    RecentInsure recentInsure;
    VehicleInfo vehicleInfo;
    ContactsInfo contactsInfo;
    InsureConfig insureConfig;

    public Attrs getAttrs() {
        return attrs;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    public AgencyOrg getAgencyOrg() {
        return agencyOrg;
    }

    public void setAgencyOrg(AgencyOrg agencyOrg) {
        this.agencyOrg = agencyOrg;
    }

    public AgentInfoBean getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfoBean agentInfo) {
        this.agentInfo = agentInfo;
    }

    public InsuredPersonInfo getInsuredPersonInfoList() {
        return insuredPersonInfoList;
    }

    public void setInsuredPersonInfoList(InsuredPersonInfo insuredPersonInfoList) {
        this.insuredPersonInfoList = insuredPersonInfoList;
    }

    public DriverPersonInfo getDriverInfoList() {
        return driverInfoList;
    }

    public void setDriverInfoList(DriverPersonInfo driverInfoList) {
        this.driverInfoList = driverInfoList;
    }

    public VehiclePrice getVehiclePrice() {
        return vehiclePrice;
    }

    public void setVehiclePrice(VehiclePrice vehiclePrice) {
        this.vehiclePrice = vehiclePrice;
    }

    public TaxPayer getTaxPayer() {
        return taxPayer;
    }

    public void setTaxPayer(TaxPayer taxPayer) {
        this.taxPayer = taxPayer;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Declared between the accessors rather than with the other fields. Placement has no effect in
     * Java, and this field is serialized like the rest.
     */
    PaymentMethod paymentMethod;

    public VehicleModelInfo getVehicleModelInfo() {
        return vehicleModelInfo;
    }

    public void setVehicleModelInfo(VehicleModelInfo vehicleModelInfo) {
        this.vehicleModelInfo = vehicleModelInfo;
    }

    public ApplicantInfo getApplicantInfo() {
        return applicantInfo;
    }

    public void setApplicantInfo(ApplicantInfo applicantInfo) {
        this.applicantInfo = applicantInfo;
    }

    public InsuredPersonInfo getInsuredPersonInfo() {
        return insuredPersonInfo;
    }

    public void setInsuredPersonInfo(InsuredPersonInfo insuredPersonInfo) {
        this.insuredPersonInfo = insuredPersonInfo;
    }

    public BeneficiariyPersonInfo getBeneficiariyPersonInfo() {
        return beneficiariyPersonInfo;
    }

    public void setBeneficiariyPersonInfo(
            BeneficiariyPersonInfo beneficiariyPersonInfo) {
        this.beneficiariyPersonInfo = beneficiariyPersonInfo;
    }

    public DeliverInfo getDeliverInfo() {
        return deliverInfo;
    }

    public void setDeliverInfo(DeliverInfo deliverInfo) {
        this.deliverInfo = deliverInfo;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public InsureAddress getInsureAddress() {
        return insureAddress;
    }

    public void setInsureAddress(InsureAddress insureAddress) {
        this.insureAddress = insureAddress;
    }

    public InsureDate getInsureDate() {
        return insureDate;
    }

    public void setInsureDate(InsureDate insureDate) {
        this.insureDate = insureDate;
    }

    public RecentInsure getRecentInsure() {
        return recentInsure;
    }

    public void setRecentInsure(RecentInsure recentInsure) {
        this.recentInsure = recentInsure;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public ContactsInfo getContactsInfo() {
        return contactsInfo;
    }

    public void setContactsInfo(ContactsInfo contactsInfo) {
        this.contactsInfo = contactsInfo;
    }

    public InsureConfig getInsureConfig() {
        return insureConfig;
    }

    public void setInsureConfig(InsureConfig insureConfig) {
        this.insureConfig = insureConfig;
    }

    /**
     * getDriver and getDriverInfoList return different objects of different types; setting one
     * does not touch the other.
     */
    Driver driver;

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

}
