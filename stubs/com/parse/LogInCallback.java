/*
 * Stand-in for the Parse SDK (com.parse): told the outcome of a log-in.
 */
package com.parse;

public interface LogInCallback {

    /**
     * Gets the logged-in user and a null exception, or the exception of a failed log-in.
     */
    void done(ParseUser user, ParseException e);
}
