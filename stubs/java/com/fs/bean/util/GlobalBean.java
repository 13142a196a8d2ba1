package com.fs.bean.util;

/**
 * Stand-in for the framework's GlobalBean: reads the error code and message of a throwable.
 */
public class GlobalBean {

	private Throwable throwable;

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	/**
	 * The error code that the message starts with, 404 from "404 Not Found", or -1 where it starts
	 * with none.
	 */
	public int parseErrorcode() {
		String message = throwable == null ? null : throwable.getMessage();
		if (message == null) {
			return -1;
		}
		int end = 0;
		while (end < message.length() && end < 9 && Character.isDigit(message.charAt(end))) {
			end++;
		}
		return end == 0 ? -1 : Integer.parseInt(message.substring(0, end));
	}

	/**
	 * The throwable's message, or the throwable itself as text where it has none.
	 */
	public String getFsMessage() {
		if (throwable == null) {
			return null;
		}
		return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
	}

}
