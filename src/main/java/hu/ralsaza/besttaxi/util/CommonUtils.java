package hu.ralsaza.besttaxi.util;

import java.text.SimpleDateFormat;

/**
 * Helpers shared by the whole app. C inherits them, so C.getSimplDateFormat and
 * CommonUtils.getSimplDateFormat are the same method.
 */
public class CommonUtils {

    /**
     * A new formatter on every call, because SimpleDateFormat is not thread-safe. The server
     * format is "yyyy.MM.dd HH:mm:ss".
     */
    public static SimpleDateFormat getSimplDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
