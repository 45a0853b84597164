/*
 * Holds an error code, a message and optional key-value extras, and formats them for logs.
 */
package net.vallara.autopilot.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ErrorInfo {
	private int code;
	private String message;
	/**
	 * Kept by reference when passed to the constructor. It stays null until getExtras first
	 * creates an empty HashMap, so callers can add entries to the map that getExtras returns.
	 */
	private Map<String, Object> extras;

	public ErrorInfo(int errorCode, String errorMessage) {
		code = errorCode;
		message = errorMessage;
	}

	public ErrorInfo(int errorCode, String errorMessage, Map<String, Object> errorExtras) {
		code = errorCode;
		message = errorMessage;
		extras = errorExtras;
	}

	public Map<String, Object> getExtras() {
		if (extras == null) {
			extras = new HashMap<>();
		}

		return extras;
	}

	@Override
	public String toString() {
		// Prints the code and message, then adds one Key:[k]--->[v] line for each extra.
		StringBuilder builder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
		if (extras != null && ! extras.isEmpty()) {
			Iterator<Map.Entry<String, Object>> iter = extras.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				builder.append("\nKey:[");
				builder.append(entry.getKey());
				builder.append("]--->[");
				builder.append(entry.getValue());
				builder.append("]");
			}
		}
		return builder.toString();
	}
}
