/*
 * Holds a numeric result code and a message; both package-private fields can be set through the
 * two-argument constructor or the setters.
 */
package com.draberia.aep.util;

public class RetCheckMsg
{

  int retCode;

  public int getRetCode()
  {
    return retCode;
  }

  public void setRetCode(int retCode)
  {
    this.retCode = retCode;
  }

  public RetCheckMsg(int retCode, String msg) {
    this.retCode = retCode;
    this.msg = msg;
  }

  public RetCheckMsg(){};

  String msg;

  public String getMsg()
  {
    return msg;
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }
}
