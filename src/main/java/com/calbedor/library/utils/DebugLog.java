/*
 * Writes a debug log line tagged with the caller's simple class name and prefixed with the
 * caller's method name and line number.
 */
package com.calbedor.library.utils;

import android.util.Log;

/**
 * 调试日志，标签为调用者的类名，内容前加方法名和行号
 */
public class DebugLog {

	public static void d(String message) {
		// Frame 0 is d itself, so frame 1 is the code that called it.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), "[" + caller.getMethodName() + ":" + caller.getLineNumber() + "]" + message);
	}
}
