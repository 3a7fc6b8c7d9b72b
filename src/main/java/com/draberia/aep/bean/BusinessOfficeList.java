/*
 * Wraps a list of BusinessOffice entries under result, which starts as an empty list rather than
 * null.
 */
package com.draberia.aep.bean;

import java.util.ArrayList;

public class BusinessOfficeList {
  public ArrayList<BusinessOffice> getResult() {
    return result;
  }

  public void setResult(ArrayList<BusinessOffice> result) {
    this.result = result;
  }

  ArrayList<BusinessOffice> result = new ArrayList<BusinessOffice>();
}
