package com.altalix.utils;

/**
 * The same input checks as CheckPageInputUtil, under the name the forms, the login and the
 * verify-code screens use.
 */
public class CheckInputUtils extends CheckPageInputUtil {
}
