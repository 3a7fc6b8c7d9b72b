/*
 * Declares an empty public class in the request package that holds no members.
 */
package com.draberia.aep.request;

public class CarRequest {

}
