/*
 * Serializable subtype of BaseInsuredInfo that adds no fields or methods.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class BeneficiariyPersonInfo extends BaseInsuredInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
