/*
 * Adds to BaseInsuredInfo one serializable boolean, read by isSameInsured and written by
 * setSameInsured, that starts as false.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class ApplicantInfo extends BaseInsuredInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	boolean sameInsured;
	public boolean isSameInsured(){return sameInsured;}
	public void setSameInsured(boolean b) {
			sameInsured = b;
	}
}
