/*
 * Groups float figures for the traffic, tax and buss parts of a quote, plus overall totals; no
 * code here fills in or computes them.
 */
package com.draberia.aep.bean;

public class QuoteResult {
	float trafficOriginal;
	float trafficDiscount;
	float trafficPrice;
	float taxOriginal;
	float taxDiscount;
	float taxPrice;
	float bussOriginal;
	float bussDiscount;
	float bussPrice;
	float original;
	float discount;
	float  avoidPrice;
	float trafficDiscountRate;
	float taxDiscountRate;
	float bussDiscountRate;
	float discountRate;
	float totalPrice;
}
