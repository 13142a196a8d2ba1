package com.fs.bean.util;

/**
 * Stand-in for the framework's JSONUtility.
 */
public class JSONUtility {

	/**
	 * The text made safe to stand between double quotes in JSON; null gives "".
	 */
	public static String parseJSONString(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				buf.append('\\').append(c);
			} else if (c == '\n') {
				buf.append("\\n");
			} else if (c == '\r') {
				buf.append("\\r");
			} else if (c == '\t') {
				buf.append("\\t");
			} else if (c < 0x20) {
				buf.append(String.format("\\u%04x", (int) c));
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

}
