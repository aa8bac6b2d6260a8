/*
 * Reads stack frames by calling Throwable's declared getStackTraceElement(int) through reflection,
 * looked up once in a static block. Each getter creates a new Throwable in its own frame, so index
 * 0 is the getter itself and depth + 1 skips it. With depth 0, the getter reports on its caller.
 * Any failure, including a lookup that left m null, is printed and returns null.
 */
package cyrebex.ccsvm.utility;

import android.content.Context;

import java.lang.reflect.Method;

public class TraceHelper {
	

	private static Method m;

	static {
		try {

			m = Throwable.class.getDeclaredMethod("getStackTraceElement", int.class);
			// setAccessible lets invoke reach the method even when it is not public.
			m.setAccessible(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Method getM() {
		return m;
	}
	
	/**
	 * Uses index 1, which is the frame of whoever called this method.
	 */
	public static StackTraceElement getStackTraceElement(){
		StackTraceElement ste=null;
		try {
			 ste = (StackTraceElement) TraceHelper.getM().invoke(
					new Throwable(), 1);
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return ste;
	}
	

	public static String getMethodName(final int depth) {
		String retStr=null;
		try {
			StackTraceElement ste = (StackTraceElement) TraceHelper.getM().invoke(
					new Throwable(), depth + 1);
			retStr= ste.getMethodName();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return retStr;
	}
	
	public static String getClassName(final int depth) {
		String retStr=null;
		try {
			StackTraceElement ste = (StackTraceElement) TraceHelper.getM().invoke(
					new Throwable(), depth + 1);
			retStr= ste.getClassName();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return retStr;
	}
	
	public static String getFileName(final int depth) {
		String retStr=null;
		try {
			StackTraceElement ste = (StackTraceElement) TraceHelper.getM().invoke(
					new Throwable(), depth + 1);
			retStr= ste.getFileName();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return retStr;
	}
	
	/**
	 * Only prints e's stack trace; an error while printing is itself printed.
	 */
	public static void Toast(Context mActivity, Exception e, StackTraceElement st)
	{
		try {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
}
