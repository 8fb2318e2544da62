/*
 * Exposes this app's custom permission name as a compile-time string constant.
 */
package com.solbelor.st;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.solbelor.st.permission.C2D_MESSAGE";
	}
}
