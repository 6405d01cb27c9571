/*
 * Stand-in for the Parse SDK (com.parse): an anonymous log-in, which always succeeds without a
 * server.
 */
package com.parse;

public class ParseAnonymousUtils {

    public static void logIn(LogInCallback callback) {
        callback.done(new ParseUser(), null);
    }
}
