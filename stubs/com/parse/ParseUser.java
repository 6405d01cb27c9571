/*
 * Stand-in for the Parse SDK (com.parse): the current Parse user, kept in memory only.
 */
package com.parse;

public class ParseUser {

    private static boolean automaticUserEnabled;
    private static ParseUser currentUser;

    public static synchronized void enableAutomaticUser() {
        automaticUserEnabled = true;
    }

    /**
     * The logged-in user; with automatic users enabled, an anonymous one is made when nobody is
     * logged in.
     */
    public static synchronized ParseUser getCurrentUser() {
        if (currentUser == null && automaticUserEnabled) {
            currentUser = new ParseUser();
        }
        return currentUser;
    }

    static synchronized void setCurrentUser(ParseUser user) {
        currentUser = user;
    }

    public static synchronized void logOut() {
        currentUser = null;
    }
}
