/*
 * Stand-in for the SocialAuth Android sign-in service (org.brickred.socialauth.android): it reaches no
 * provider. authorize() signs in this device's one local user of the chosen provider at once and
 * hands its id and secret key to the listener; no name or e-mail address is known.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

public class SocialAuthAdapter {

    /**
     * The social networks a user can sign in with.
     */
    public enum Provider {
        FACEBOOK, GOOGLEPLUS
    }

    /**
     * Told when the user has signed in: the values hold "provider", "socialId" and "secretKey".
     */
    public interface DialogListener {
        void onComplete(Bundle values);
    }

    private final DialogListener listener;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void authorize(Context context, Provider provider) {
        Bundle values = new Bundle();
        values.putString("provider", provider.toString());
        values.putString("socialId", "local-" + provider.toString().toLowerCase());
        values.putString("secretKey", "local-" + provider.toString().toLowerCase() + "-key");
        listener.onComplete(values);
    }
}
