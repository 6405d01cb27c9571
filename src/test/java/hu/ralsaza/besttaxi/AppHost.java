package hu.ralsaza.besttaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import hu.ralsaza.besttaxi.requests.RestClient;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;
import hu.raltatro.paymentgateway.android.PMGWSettings;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the real app under Robolectric against the backend replacement: it plays the part of the
 * system's activity stack (starts what the app starts, finishes what it finishes, hands results
 * back), lets the main looper and the network settle, and finds, clicks and prints views.
 */
public class AppHost {

    public final Backend backend;
    public final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** The driver's tracker service: the system creates it once and hands its binder to every bind. */
    public final ServiceController<TaxiTrackerService> tracker;
    private int serviceStarts;

    public AppHost() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("baseUrl", "127.0.0.1")
                .putString("basePort", String.valueOf(backend.port())).putString("baseContext", "besttaxi").commit();
        PMGWSettings.getInstance().setServerUrl("http://127.0.0.1:" + backend.port() + "/pmgw/");
        tracker = Robolectric.buildService(TaxiTrackerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxiTrackerService.class),
                tracker.get().onBind(null));
        String[] at = System.getProperty("location", "47.4979,19.0402").split(",");
        setLocation(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
    }

    /** The device's position, as its GPS and network providers report it. */
    public void setLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Starts the launcher activity that the package manager names, as the home screen does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    finishTop();
                }
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        requestCodes.pop();
        top.pause().stop().destroy();
    }

    /** Lets the app run until the main looper is idle, no request is open and no activity is pending. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            if (changed || busy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (current() != null && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
            changed = true;
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                start(started, -1);
                changed = true;
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (TaxiTrackerService.class.getName().equals(service.getComponent().getClassName())) {
                tracker.withIntent(service).startCommand(0, ++serviceStarts);
            }
        }
        while (current() != null && current().isFinishing()) {
            Activity done = current();
            int requestCode = requestCodes.peek();
            finishTop();
            if (!stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(new Intent(done, done.getClass()), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
                stack.peek().restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private static boolean busy() {
        try {
            Field field = RestClient.class.getDeclaredField("client");
            field.setAccessible(true);
            Field pool = field.getType().getDeclaredField("threadPool");
            pool.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(field.get(null));
            return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window roots on screen: the activity's, then every showing dialog's. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (current() == null) {
            return roots;
        }
        roots.add(current().getWindow().getDecorView());
        if (current() instanceof FragmentActivity) {
            for (Fragment f : allFragments(((FragmentActivity) current()).getSupportFragmentManager().getFragments())) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    roots.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static List<Fragment> allFragments(List<Fragment> fragments) {
        List<Fragment> all = new ArrayList<>();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    all.add(f);
                    all.addAll(allFragments(f.getChildFragmentManager().getFragments()));
                }
            }
        }
        return all;
    }

    /** The visible view whose id name or text is the given one; dialogs are searched first. */
    public View find(String nameOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), nameOrText);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no visible view " + nameOrText + " on\n" + screen());
    }

    private View find(View v, String nameOrText) {
        if (!v.isShown()) {
            return null;
        }
        if (nameOrText.equals(idName(v)) || (v instanceof TextView && nameOrText.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), nameOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
        settle();
    }

    /** Clicks a view, or the nearest clickable parent of a text. */
    public void click(String nameOrText) {
        View v = find(nameOrText);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    public void menu(String itemName) {
        shadowOf(current()).clickMenuItem(app.getResources().getIdentifier(itemName, "id", app.getPackageName()));
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /** The activity's class and the visible views with their id names and texts, dialogs included. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(current() == null ? "(no activity)" : current().getClass().getName()).append('\n');
        for (View root : roots()) {
            print(root, out);
        }
        return out.toString();
    }

    private void print(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String name = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (text != null && text.length() > 0 || name != null && v.isClickable()) {
            out.append("  ").append(v.getClass().getSimpleName());
            if (name != null) {
                out.append(" #").append(name);
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void stop() {
        while (!stack.isEmpty()) {
            finishTop();
        }
        if (serviceStarts > 0) {
            tracker.destroy();
        }
        backend.stop();
    }
}
