/*
 * Stand-in for the Parse SDK (com.parse): this device's push installation, kept in memory; saving
 * it sends nothing.
 */
package com.parse;

public class ParseInstallation {

    private static ParseInstallation currentInstallation;


    public static synchronized ParseInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new ParseInstallation();
        }
        return currentInstallation;
    }

    /**
     * There is no server: nothing is saved.
     */
    public void saveEventually() {
    }
}
