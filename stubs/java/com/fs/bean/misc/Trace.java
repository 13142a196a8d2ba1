package com.fs.bean.misc;

/**
 * Stand-in for the framework's Trace: writes debug lines and errors to the program's output.
 */
public class Trace {

	public static void debug(Object message) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		System.out.println(new StringBuilder().append(stack.length > 1 ? stack[1].getClassName() : "").append(" : ")
				.append(message).toString());
	}

	public static void debug(Object caller, Object message) {
		System.out.println(new StringBuilder().append(caller.getClass().getName()).append(" : ").append(message)
				.toString());
	}

	public static void error(Throwable ex) {
		ex.printStackTrace(System.out);
	}

}
