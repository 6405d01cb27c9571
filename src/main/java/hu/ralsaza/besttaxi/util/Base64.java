package hu.ralsaza.besttaxi.util;

/**
 * Base64 for picture uploads, on the platform codec without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
