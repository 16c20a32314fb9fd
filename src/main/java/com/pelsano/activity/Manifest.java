/*
 * Holds permission-name strings for the com.pelsano.activity package, nested so callers write
 * Manifest.permission.NAME.
 */
package com.pelsano.activity;

public final class Manifest 
{
	/**
	 * Every field is a compile-time String constant, so callers inline the values, and changing
	 * one means recompiling them.
	 */
	public static final class permission 
	{
		public static final String   MESSAGE = "com.pelsano.activity.push.permission.MESSAGE";
		/**
		 * Unlike the others, this value ends with the package name instead of starting with it.
		 */
		public static final String	activity = "getui.permission.GetuiService.com.pelsano.activity";
		public static final String	MIPUSH_RECEIVE = "com.pelsano.activity.permission.MIPUSH_RECEIVE";

		public static final String	PUSH_WRITE_PROVIDER = "com.pelsano.activity.permission.PUSH_WRITE_PROVIDER";

		public static final String	C2D_MESSAGE = "com.pelsano.activity.permission.C2D_MESSAGE";

		public static final String	PUSH_PROVIDER = "com.pelsano.activity.permission.PUSH_PROVIDER";

		public static final String	PROCESS_PUSH_MSG = "com.pelsano.activity.permission.PROCESS_PUSH_MSG";
	}
}
