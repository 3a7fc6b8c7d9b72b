/*
 * Holds an agency's company code and a wrapper around its list of organisation units, each
 * carrying a node level string such as the ORG_NODE_LEVEL constants. getOrgUnit picks one unit out
 * of that list by its level.
 */
package com.draberia.aep.bean;

import java.util.ArrayList;

public class AgencyOrg {
  String comCode;
  AgencyOrgOfffice businessOffice;

  public AgencyOrgOfffice getBusinessOffice() {
    return businessOffice;
  }

  public String getComCode() {
    return comCode;
  }

  public void setComCode(String comCode) {
    this.comCode = comCode;
  }

  public void setBusinessOffice(AgencyOrgOfffice businessOffice) {
    this.businessOffice = businessOffice;
  }

  public static final String ORG_NODE_LEVEL_1 = "1";
  public static final String ORG_NODE_LEVEL_2 = "2";
  public static final String ORG_NODE_LEVEL_3 = "3";
  public static final String ORG_NODE_LEVEL_4 = "4";
  public static final String ORG_NODE_LEVEL_5 = "5";

  /**
   * Scans the rows in order and returns the first whose level equals the argument, so rows at
   * levels 1, 2, 2 give the first level-2 row for "2". Returns null with no wrapper, a null level
   * or no match; rows with a null level are skipped.
   */
  public BusinessOffice getOrgUnit(String nodeLevel) {
    if (businessOffice != null && nodeLevel != null) {
      ArrayList<BusinessOffice> arrayList = businessOffice.getRow();
      for (int i = 0; i < arrayList.size(); i++) {
        BusinessOffice businessOffice = arrayList.get(i);
        if (businessOffice.getNodeLevel() != null && businessOffice.getNodeLevel().equals(nodeLevel))
          return businessOffice;
      }
    }
    return null;
  }

  public static class AgencyOrgOfffice {
    ArrayList<BusinessOffice> row = new ArrayList<BusinessOffice>();

    public ArrayList<BusinessOffice> getRow() {
      return row;
    }

    public void setRow(ArrayList<BusinessOffice> row) {
      this.row = row;
    }
  }
}
