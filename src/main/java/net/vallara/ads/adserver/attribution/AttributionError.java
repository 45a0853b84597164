/*
 * Holds the error code and message reported when attribution fails.
 */
package net.vallara.ads.adserver.attribution;

public class AttributionError {
    public static int errorCode = 6001;
    public static String errorMessage = "Unexpected attribution error.";
}
