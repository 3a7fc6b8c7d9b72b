/*
 * Describes an agent by codes, status, certificate numbers and a function mask, together with a
 * nested PersonInfo holding personal details and an identity Credential. PersonInfo and Credential
 * are serializable, and PersonInfo is also the person type of DriverPersonInfo.OneDriver. Several
 * getters clean values on the way out: a "{}" placeholder for email, certificate number or
 * certificate name comes back as an empty string, and certificate type and gender codes come back
 * as display labels.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentInfoBean {
  public String getAgentFuncMask() {
    return agentFuncMask;
  }

  PersonInfo personInfo;
  String businessCertificateNumber;
  String agentCode;
  String agentStatus;
  String agentCertificateNumber;
  String agentFuncMask;

  public void setAgentFuncMask(String agentFuncMask) {
    this.agentFuncMask = agentFuncMask;
  }

  public String getAgentCertificateNumber() {
    return agentCertificateNumber;
  }

  public void setAgentCertificateNumber(String agentCertificateNumber) {
    this.agentCertificateNumber = agentCertificateNumber;
  }

  public String getBusinessCertificateNumber() {
    return businessCertificateNumber;
  }

  public void setBusinessCertificateNumber(String businessCertificateNumber) {
    this.businessCertificateNumber = businessCertificateNumber;
  }

  public String getAgentCode() {
    return agentCode;
  }

  public void setAgentCode(String agentCode) {
    this.agentCode = agentCode;
  }

  public String getAgentStatus() {
    return agentStatus;
  }

  public void setAgentStatus(String agentStatus) {
    this.agentStatus = agentStatus;
  }

  public PersonInfo getPersonInfo() {
    return personInfo;
  }

  public void setPersonInfo(PersonInfo personInfo) {
    this.personInfo = personInfo;
  }

  /**
   * 人员基础信息
   */
  public static class PersonInfo implements Serializable {
		
    /**
     * Two people match when their names are equal and then either both lack a credential, only the
     * other lacks one while this person holds the number 000000, or both certificate numbers are
     * equal. Numbers are read through getCertNumber, so a null number on one side and "{}" on the
     * other compare as equal empty strings.
     */
    public boolean isEqual(PersonInfo other) {
      try {
        if (other != null && getPersonName().equals(other.getPersonName())) {
          if (other.getCredential() == null && getCredential() == null)
            return true;
          if (other.getCredential() == null && getCredential() != null && getCredential().getCertNumber().equals("000000"))
            return true;
          // Reached with a credential on the other side; if this side has none, the resulting
          // exception is caught below and gives false.
          String persionOrgCode = other.getCredential().getCertNumber();
          String myCode = getCredential().getCertNumber();
          if (myCode.equals(persionOrgCode))
            return true;
          else
            return false;
        }
        return false;
      } catch (Exception e) {
        return false;
      }
    }
		
    public String getNation() {
      return nation;
    }

    public void setNation(String nation) {
      this.nation = nation;
    }
		
    public JSONObject toPostJSON()
    {
    	return null;
    }

    public boolean getScaned() {
      return scaned;
    }

    public void setScaned(boolean scaned) {
      this.scaned = scaned;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getValidEnd() {
      return validEnd;
    }

    public void setValidEnd(String validEnd) {
      this.validEnd = validEnd;
    }

    public String getValidStart() {
      return validStart;
    }

    public void setValidStart(String validStart) {
      this.validStart = validStart;
    }

    public String getAuthority() {
      return authority;
    }

    public void setAuthority(String authority) {
      this.authority = authority;
    }

    public String getValidDate2() {
      return validDate2;
    }

    public void setValidDate2(String validDate2) {
      this.validDate2 = validDate2;
    }

    public String getAge() {
      return age;
    }

    public void setAge(String age) {
      this.age = age;
    }

    public String getBirthday() {
      return birthday;
    }

    public void setBirthday(String birthday) {
      this.birthday = birthday;
    }

    public String getGender() {
      return gender;
    }

    public void setGender(String gender) {
      this.gender = gender;
    }

    public boolean isSameInsured() {
      return false;
    }

    public String getEmail() {
      // A "{}" placeholder is returned as an empty string, while a null email is returned as null.
      if (email != null && email.equals("{}")) {
        return "";
      }
      return email;
    }

    /**
     * A person counts as empty when the name is null or empty, whatever the other fields hold.
     */
    public boolean isNull() {
      return (getPersonName() == null || getPersonName().length() == 0);
    }

    /**
     * Because getCertNumber turns null and "{}" into an empty string, a credential whose number is
     * "{}" also counts as missing.
     */
    public boolean isCredentialNull() {
      return (getCredential() == null || (getCredential().getCertNumber() == null || getCredential().getCertNumber()
        .length() == 0));
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getTelephone() {
      return telephone;
    }

    public void setTelephone(String telephone) {
      this.telephone = telephone;
    }

    public String getPersonName() {
      return personName;
    }

    public void setPersonName(String personName) {
      this.personName = personName;
    }

    public String getIdNumber() {
      return idNumber;
    }

    public void setIdNumber(String idNumber) {
      this.idNumber = idNumber;
    }

    public String getMobile() {
      return mobile;
    }

    public void setMobile(String mobile) {
      this.mobile = mobile;
    }

    public Credential getCredential() {
      return credential;
    }

    public void setCredential(Credential credential) {
      this.credential = credential;
    }

    /**
     * Code "1" gives the male label, "2" the female label, and any other non-empty code the
     * unknown label.
     */
    public String getGenderName() {
        if(gender != null && gender.length() > 0) {
            if(gender.equals("1")) {
                return "男";
            } else if(gender.equals("2")){
                return "女";
            } else {
                return "未知";
            }
        } else {
            return "男";
        }
    }
    
    /**
     * 人员基础信息
     */
    String personName;
    String idNumber;
    String mobile;
    String birthday;
    String birthday2;
    String gender;
    String email;
    String validEnd;
    String validStart;
    String validDate2;
    String address;
    String authority;
    String age;
    String sexCode;
    String telephone;
    String nation;
    String nationCode;

    Credential credential; // 证件
    boolean scaned;

  }

  /**
   * 证件
   */
  public static class Credential implements Serializable {
    /**
     * Type code that getCertTypeName labels as an other certificate.
     */
    public static final String DEFAULT_TYPE = "99";
    /**
     * Same value as the number PersonInfo.isEqual accepts as matching a person who has no
     * credential.
     */
    public static final String DEFAULT_NUM = "000000";
    String certName;
    String certNumber;
    String certType;

    /**
     * Never returns null: both null and the "{}" placeholder come back as an empty string, so
     * callers can call equals on the result.
     */
    public String getCertNumber() {
      if (certNumber != null && !certNumber.equals("{}")) {
        return certNumber;
      } else {
        return "";
      }
    }

    public void setCertNumber(String certNumber) {
      this.certNumber = certNumber;
    }

    /**
     * Falls back to the label for certType when the stored name is null or "{}", and to an empty
     * string when the type is null too; for example name "{}" with type "5" yields the passport
     * label.
     */
    public String getCertName() {
      if (certName != null && !certName.equals("{}")) {
        return certName;
      } else if (certType != null) {
        return getCertTypeName();
      } else {
        return "";
      }
    }

    public void setCertName(String certName) {
      this.certName = certName;
    }

    public String getCertType() {
      return certType;
    }

    public void setCertType(String certType) {
      this.certType = certType;
    }

    /**
     * Maps the type codes 1 to 6, 21, 66 and DEFAULT_TYPE to labels; a null or empty type, or any
     * other code, gives an empty string.
     */
    public String getCertTypeName() {
      if (certType != null && certType.length() > 0) {
        if (certType.equals("1"))
          return "身份证";
        else if (certType.equals("2"))
          return "户口本";
        else if (certType.equals("3"))
          return "驾照";
        else if (certType.equals("4"))
          return "军官证/士兵证";
        else if (certType.equals("5"))
          return "护照";
        else if (certType.equals("6"))
          return "港澳回乡证/台胞证";
        else if (certType.equals("21"))
          return "组织代码证";
        else if (certType.equals(Credential.DEFAULT_TYPE)) {
          return "其他证件";
        } else if ("66".equals(certType)) {
          return "社会信用代码";
        }

      }
      return "";
    }
  }

}
