package cn.ixvaren.android.utils.gson;

/**
 * The text handed to GsonParseUtil is no JSON of the wanted type.
 */
public class GsonParseException extends Exception {
    public GsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
