/*
 * Stand-in for the Parse SDK (com.parse): an access control list for Parse objects; with no Parse
 * server the default one changes nothing.
 */
package com.parse;

public class ParseACL {

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
    }
}
