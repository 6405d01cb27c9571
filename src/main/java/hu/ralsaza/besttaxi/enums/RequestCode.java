/*
 * Pairs each constant with an int code and converts both ways, through toInt and through get with
 * a static lookup table.
 */
package hu.ralsaza.besttaxi.enums;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum RequestCode {
    CAMERA(1),
    GALLERY(2),
    CROPIMAGE(3),
    UNKNOWN(9999);

    private int type;

    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, RequestCode> intToTypeMap = new HashMap<Integer, RequestCode>();

    static {
        // The static block runs after all constants are built, so each type is already set when
        // the table is filled.
        for (RequestCode requestCode : RequestCode.values()) {
            intToTypeMap.put(requestCode.type, requestCode);
        }
    }

    RequestCode(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * An int missing from the table, for example 5, gives UNKNOWN instead of null.
     */
    public static RequestCode get(int value) {
        RequestCode type = intToTypeMap.get(value);

        if (type == null) type = RequestCode.UNKNOWN;

        return type;
    }
}
