/*
 * Holds a taxpayer's name, certificate type and number, and tax registration number as a
 * Serializable bean with pass-through accessors and no validation.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 纳税人信息（taxPayer）
 */
public class TaxPayer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All four fields are Strings that stay null until set; no format check is made on the
     * certificate or registration numbers.
     */
    String name;
    String certType;
    String certNumber;
    String taxRegistNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public String getTaxRegistNo() {
        return taxRegistNo;
    }

    public void setTaxRegistNo(String taxRegistNo) {
        this.taxRegistNo = taxRegistNo;
    }
}
