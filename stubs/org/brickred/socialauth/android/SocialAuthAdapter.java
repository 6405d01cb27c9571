/*
 * Stand-in for the SocialAuth Android sign-in service (org.brickred.socialauth.android): only the
 * provider names the app uses. It signs nobody in.
 */
package org.brickred.socialauth.android;

public class SocialAuthAdapter {

    /**
     * The social networks a user can sign in with.
     */
    public enum Provider {
        FACEBOOK, GOOGLEPLUS
    }
}
