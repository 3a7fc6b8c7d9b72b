/*
 * Serializable bean for a designated driver: name, gender, birthday, driver type code, licence
 * number and licensed date, each with a getter and setter.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 指定驾驶人
 */
public class Driver implements Serializable {

    private static final long serialVersionUID = 1L;

    String name;
    String gender;
    /**
     * Both dates are kept as Strings in whatever format they were given; nothing here parses or
     * compares them.
     */
    String birthday;
    /**
     * Holds only a code; the text it stands for is looked up elsewhere.
     */
    String driverTypeCode;
    String licenseNo;
    String licensedDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDriverTypeCode() {
        return driverTypeCode;
    }

    public void setDriverTypeCode(String driverTypeCode) {
        this.driverTypeCode = driverTypeCode;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getLicensedDate() {
        return licensedDate;
    }

    public void setLicensedDate(String licensedDate) {
        this.licensedDate = licensedDate;
    }
}
