/*
 * Holds dotted path keys naming form fields: vehicle VIN, engine number and license, the insured
 * party's ID number, and the previous commercial and compulsory policy numbers.
 */
package com.altalix.insforms.ext;

public class InsFormKey {

  public final static String vin = "car.specific.vin";
  public final static String engineNum="car.specific.engineNum";
  public final static String license = "car.specific.license";
  public final static String IDNumber = "insured.IDNumber";
  public final static String lastCommercialPoliceyNum = "application.lastCommercialPoliceyNum.IDNumber";
  public final static String lastComulsoryPoliceyNum="application.lastComulsoryPoliceyNum";
  
}
