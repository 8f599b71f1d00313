/*
 * Stand-in for an outside sign-in helper library: keeps the context it is given.
 */
package cxx.mobi.tools;

import android.content.Context;

public class LoginInfo {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}
}
