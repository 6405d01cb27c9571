/*
 * Shared static throttle: occupy grants only when no earlier grant is still running, then blocks
 * grants for the given milliseconds.
 */
package hu.ralsaza.besttaxi.listeners;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class OnClickHelper {
    private static Date occupiedUntil = null;
    public static int DEFAULT_WAIT_MS = 600;

    public static boolean occupy(int ms)
    {
        // For example, occupy(600) at t=0 returns true and occupy() at t=300 returns false.
        if (occupiedUntil != null && occupiedUntil.after(new Date())) {
            return false;
        } else {
            occupiedUntil = DateUtils.addMilliseconds(new Date(), ms);
            return true;
        }
    }

    public static boolean occupy(){
        return occupy(DEFAULT_WAIT_MS);
    }
}
