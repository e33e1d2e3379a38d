/*
 * Provides verbose, debug, info, warn and error logging calls, each overloaded to take either a
 * Context or a String tag. Every method body is empty, so a call has no effect and returns at
 * once.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;

public class AMapLog {
	// verbose
	public static final void v(Context context, String msg) {
	}
	
	public static final void v(String tag, String msg) {
	}
	
	// debug
	public static final void d(Context context, String msg) {
	}
	
	public static final void d(String tag, String msg) {
	}
	
	// info
	public static final void i(Context context, String msg) {
	}
	
	public static final void i(String tag, String msg) {
	}
		
	// warn
	public static final void w(Context context, String msg) {
	}
	
	public static final void w(String tag, String msg) {
	}
	
	
	// error
	public static final void e(Context context, String msg) {
	}
	
	public static final void e(String tag, String msg) {
	}
}
