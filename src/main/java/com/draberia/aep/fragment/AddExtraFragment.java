/*
 * Declares a class with no fields, methods or behaviour of its own.
 */
package com.draberia.aep.fragment;

public class AddExtraFragment {}
