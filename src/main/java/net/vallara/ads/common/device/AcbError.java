package net.vallara.ads.common.device;

/**
 * An ad SDK error: a code and a message.
 */
public class AcbError {
    private final int code;
    private final String message;

    public AcbError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AcbError{code=" + code + ", message=" + message + "}";
    }
}
