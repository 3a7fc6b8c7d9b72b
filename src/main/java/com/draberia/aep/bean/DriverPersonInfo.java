/*
 * Holds a list of driver entries, each pairing the shared AgentInfoBean.PersonInfo with a license
 * number, a licensed date and a driver type code. The row list starts as null and stays null until
 * setRow is called, so callers of getRow must handle null.
 */
package com.draberia.aep.bean;

import java.util.ArrayList;

/**
 * 驾驶人信息
 */
public class DriverPersonInfo{
  public DriverPersonInfo()
  {
    
  }
  
  ArrayList<OneDriver> row;
  public ArrayList<OneDriver> getRow() {
    return row;
  }

  public void setRow(ArrayList<OneDriver> row) {
    this.row = row;
  }

  /**
   * Uses the same PersonInfo type as the agent bean, so its isEqual and credential helpers apply
   * to drivers as well.
   */
  public static class OneDriver{
    AgentInfoBean.PersonInfo personInfo;
    String licensedDate;
    String licenseNo;
    String driverTypeCode;
    
    public String getLicensedDate() {
      return licensedDate;
    }

    public void setLicensedDate(String licensedDate) {
      this.licensedDate = licensedDate;
    }

    public String getLicenseNo() {
      return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
      this.licenseNo = licenseNo;
    }

    public String getDriverTypeCode() {
      return driverTypeCode;
    }

    public void setDriverTypeCode(String driverTypeCode) {
      this.driverTypeCode = driverTypeCode;
    }

    public AgentInfoBean.PersonInfo getPersonInfo() {
      return personInfo;
    }

    public void setPersonInfo(AgentInfoBean.PersonInfo personInfo) {
      this.personInfo = personInfo;
    }
  }
}
