/*
 * Declares a static entry point that accepts a context and a command.
 */
package com.altalix.utils;

import android.content.Context;

public class ShellUtils {

	public static void runShell(Context ctx, String cmd) {
	}
}
