/*
 * Holds an integer error code and a message, and renders both, plus any extra key-value pairs, as
 * text.
 */
package net.vallara.common.utils;

import java.util.Map;

public class ErrorInfo {

    private String errorMessage;

    private int errorCode;

    private Map<String, Object> extras;

    public ErrorInfo(int cloudboxErrorCode, String message) {
        this.errorCode = cloudboxErrorCode;
        this.errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The int code prints in decimal, e.g. code 404 with message "x" gives ErrorCode:[404]
        // ErrorMessage:[x]; a null message prints as null.
        StringBuilder result = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", errorCode, errorMessage));

        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                result.append("\nKey:[")
                        .append(entry.getKey())
                        .append("]--->[")
                        .append(entry.getValue())
                        .append("]");
            }
        }

        return result.toString();
    }

}
