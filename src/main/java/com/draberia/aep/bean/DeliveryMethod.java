/*
 * Serializable record of one delivery option: codes, names, cost and freight held as strings, a
 * description, and an int marking the default method. Because toString returns only the name,
 * widgets that render items through toString, such as Android's ArrayAdapter, show just that name.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class DeliveryMethod implements Serializable {
  private static final long serialVersionUID = 1L;
  String code;
  String deliveryCost;
  String desc;
  String fromDelivery;
  String name;
  String shippingCode;
  String shippingName;
  String deliveryFreight;
  /**
   * Stays 0 unless setDefaultMethod is called.
   */
  int defaultMethod;

  public int getDefaultMethod() {
    return defaultMethod;
  }

  public void setDefaultMethod(int defaultMethod) {
    this.defaultMethod = defaultMethod;
  }

  public String getShippingName() {
    return shippingName;
  }

  public void setShippingName(String shippingName) {
    this.shippingName = shippingName;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDeliveryCost() {
    return deliveryCost;
  }

  public void setDeliveryCost(String deliveryCost) {
    this.deliveryCost = deliveryCost;
  }

  public String getDeliveryFreight() {
    return deliveryFreight;
  }

  public void setDeliveryFreight(String deliveryFreight) {
    this.deliveryFreight = deliveryFreight;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getFromDelivery() {
    return fromDelivery;
  }

  public void setFromDelivery(String fromDelivery) {
    this.fromDelivery = fromDelivery;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getShippingCode() {
    return shippingCode;
  }

  public void setShippingCode(String shippingCode) {
    this.shippingCode = shippingCode;
  }

  /**
   * Gives null when no name was set, and ignores every other field.
   */
  @Override
  public String toString() {
    return name;
  }
}
