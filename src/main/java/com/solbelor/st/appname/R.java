package com.solbelor.st.appname;

/**
 * Wrapping a class containing common resource definitions for the app
 */
public final class R {
    public static final class string {
		public static final int app_name = 0x7f0900d0;
    }
}
