package hu.ralsaza.besttaxi.util;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts of a crash report, stored in an ErrorMessage.
 */
public class ErrorUtil {

    /**
     * The whole report: the stack trace, then the device and firmware.
     */
    public static String getErrorReport(Throwable error) {
        StringBuilder report = new StringBuilder();
        report.append(getStrackTrace(error));
        report.append("\nDevice: ").append(getDevice());
        report.append("\nAndroid: ").append(getAndroidRelease());
        report.append("\nSDK: ").append(getSDK());
        return report.toString();
    }

    /**
     * The cause of the error as text, or null when it has none.
     */
    public static String getCause(Throwable error) {
        return error.getCause() != null ? error.getCause().toString() : null;
    }

    public static String getExceptionType(Throwable error) {
        return error.getClass().getName();
    }

    public static String getStrackTrace(Throwable error) {
        StringWriter stackTrace = new StringWriter();
        error.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }

    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDK() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

}
