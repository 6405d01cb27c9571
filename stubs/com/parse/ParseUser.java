/*
 * Stand-in for the Parse SDK (com.parse): a Parse user. No Parse server is reached, so automatic
 * users and log-out change nothing.
 */
package com.parse;

public class ParseUser {

    public static void enableAutomaticUser() {
    }

    public static void logOut() {
    }
}
