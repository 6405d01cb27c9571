/*
 * Stand-in for the Parse SDK (com.parse): an access control list for Parse objects; the default
 * one is only kept.
 */
package com.parse;

public class ParseACL {

    private static ParseACL defaultACL;
    private static boolean defaultACLWithAccessForCurrentUser;

    public static synchronized void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        defaultACL = acl;
        defaultACLWithAccessForCurrentUser = withAccessForCurrentUser;
    }
}
