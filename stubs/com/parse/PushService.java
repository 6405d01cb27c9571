/*
 * Stand-in for the Parse push service (com.parse): records the subscribed channels and the
 * activity a push opens by default, sends and receives nothing. A push reaches the app as the
 * real service delivers it: a broadcast to the app's push receiver.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushService {

    private static final Set<String> channels = new HashSet<String>();
    private static Class<? extends Activity> defaultPushCallback;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.add(channel);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }

    /**
     * The channels subscribed so far.
     */
    public static synchronized Set<String> getSubscriptions(Context context) {
        return new HashSet<String>(channels);
    }
}
