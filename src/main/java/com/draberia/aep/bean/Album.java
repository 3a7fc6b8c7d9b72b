/*
 * Declares an empty class that holds no state and defines no methods.
 */
package com.draberia.aep.bean;

public class Album {

}
