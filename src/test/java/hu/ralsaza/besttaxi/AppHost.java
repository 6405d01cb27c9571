package hu.ralsaza.besttaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;

import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;

import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.RestClient;
import hu.ralsaza.besttaxi.services.TaxiTrackerService;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;
import hu.raltatro.paymentgateway.android.PMGWSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the real app under Robolectric against the backend replacement: it plays the part of the
 * system's activity stack (starts what the app starts, finishes what it finishes, hands results
 * back), lets the main looper and the network settle, and finds, clicks and prints views.
 */
public class AppHost {

    /** The backend replacement this host started; null where -Dbackend=PORT names one that is already running. */
    public final Backend backend;
    public final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** The driver's tracker service: the system creates it once and hands its binder to every bind. */
    public final ServiceController<TaxiTrackerService> tracker;
    private int serviceStarts;
    /** The other app's screen the app last started for a result (an implicit intent), until pick(..) answers it. */
    private ShadowActivity.IntentForResult outside;

    public AppHost() throws Exception {
        String running = System.getProperty("backend");
        backend = running == null ? Backend.start() : null;
        int port = running == null ? backend.port() : Integer.parseInt(running);
        app = RuntimeEnvironment.getApplication();
        // The app keeps its preferences helper in a static, which would outlive an earlier test's application.
        clearStatic(SharedPreferencesHelper.class, "sharedPreferencesHelper");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("baseUrl", "127.0.0.1")
                .putString("basePort", String.valueOf(port)).putString("baseContext", "besttaxi").commit();
        PMGWSettings.getInstance().setServerUrl("http://127.0.0.1:" + port + "/pmgw/");
        // The device plays every sound the app plays (e.g. the notification ring).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The device's id, which Android answers to a read of android_id (Robolectric keeps none).
        Settings.System.putString(app.getContentResolver(), "android_id", "9774d56d682e549c");
        // A phone's screen is in touch mode (lists then select no row on their own, as when touched).
        new Instrumentation().setInTouchMode(true);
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

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field's value (the tracker service's timer pieces). */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The tracker service sends its route poll on every 11th run of its one-second progress timer: its own timer
     * is stopped and the runnable is run 11 times, so exactly one poll goes out.
     */
    public void pollTick() throws Exception {
        ((ExecutorService) field(tracker.get(), "executor")).shutdownNow();
        Runnable tick = (Runnable) field(tracker.get(), "routePollTicker");
        for (int i = 0; i < 11; i++) {
            tick.run();
        }
        settle();
    }

    /** The screen is paused and resumed without being stopped (a window over it, or the screen off and on). */
    public void pauseAndResume() {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(current());
        instrumentation.callActivityOnResume(current());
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
        // Only the resumed top is paused: activities below it were paused when it started.
        (top.get().isResumed() ? top.pause() : top).stop().destroy();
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
            // Robolectric lists every start twice, with its request code and without: the plain copy is dropped.
            shadowOf(app).getNextStartedActivity();
            if (next.intent.getComponent() == null) {
                // Another app's screen (e.g. the gallery): it stays open until pick(..) answers it.
                outside = next;
                continue;
            }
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
            // Replies are also parsed on the app's AsyncTasks and AndroidAnnotations background tasks.
            return working(executor) || working((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
                    || working((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean working(ThreadPoolExecutor executor) {
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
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
        // A person does not tap within the app's 600 ms double-tap guard (OnClickHelper).
        clearStatic(OnClickHelper.class, "occupiedUntil");
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            // A list row: clicked as its list does, through the item click listener.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Long-presses a view, or the list row holding a text (through its list's long click listener). */
    public void longClick(String nameOrText) {
        View v = find(nameOrText);
        clearStatic(OnClickHelper.class, "occupiedUntil");
        while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
        } else {
            v.performLongClick();
        }
        settle();
    }

    /** Selects an options menu item by its id name, or by the number of an item the code adds with a plain id. */
    public void menu(String itemName) {
        shadowOf(current()).clickMenuItem(itemName.matches("\\d+") ? Integer.parseInt(itemName)
                : app.getResources().getIdentifier(itemName, "id", app.getPackageName()));
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Turns a pager to the page (0 = first), as a swipe does. */
    public void swipe(String pagerName, int page) {
        ((ViewPager) find(pagerName)).setCurrentItem(page);
        settle();
    }

    /** Lets the app's own delayed tasks and timers run for a while (real time), then settles. */
    public void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        settle();
    }

    /** The visible markers on the screen's stand-in maps (map fragments whose view is shown), in the order added. */
    public List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            for (Fragment f : allFragments(((FragmentActivity) current()).getSupportFragmentManager().getFragments())) {
                if (f instanceof SupportMapFragment && f.getView() != null && f.getView().isShown()) {
                    for (Marker m : ((SupportMapFragment) f).getExtendedMap().getMarkers()) {
                        if (m.isVisible()) {
                            markers.add(m);
                        }
                    }
                }
            }
        }
        return markers;
    }

    /** Taps the info window of a marker on the stand-in map, which hands the tap to the map's listener. */
    public void clickInfoWindow(Marker marker) {
        try {
            Field map = Marker.class.getDeclaredField("map");
            map.setAccessible(true);
            Field listener = GoogleMap.class.getDeclaredField("onInfoWindowClickListener");
            listener.setAccessible(true);
            ((GoogleMap.OnInfoWindowClickListener) listener.get(map.get(marker))).onInfoWindowClick(marker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Taps the k-th star of a rating bar, where the finger sees it on the drawn bar (the bar's stars fill its width
     * between its paddings, as far as its height lets them).
     */
    public void star(String barName, int k) {
        SizeableRatingBar bar = (SizeableRatingBar) find(barName);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        float starWidth = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f;
        float x = bar.getPaddingLeft() + (k - 0.5f) * starWidth;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
    }

    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /**
     * The page in the screen's WebView goes on to the url (its redirect, or a tapped link). Under Robolectric a
     * WebView loads nothing, so this does what the real one does: it asks its WebViewClient
     * (shouldOverrideUrlLoading), and loads the url itself unless the client took it.
     */
    public void web(String url) {
        WebView view = null;
        for (View root : roots()) {
            view = view != null ? view : webView(root);
        }
        if (view == null) {
            throw new AssertionError("no WebView on\n" + screen());
        }
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        settle();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The intent of the other app's screen (dialer, navigation, gallery) the app opened last, or null. */
    public Intent outside() {
        return outside == null ? null : outside.intent;
    }

    /** Selects the row of a spinner (or list) whose view shows the text, as a tap in its drop-down does. */
    public void select(String name, String text) {
        AdapterView<?> list = (AdapterView<?>) find(name);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + name + " on\n" + screen());
    }

    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** Answers the other app's screen the app started for a result (the gallery) with the chosen file. */
    public void pick(File file) {
        if (outside == null) {
            throw new AssertionError("no other app's screen is open on\n" + screen());
        }
        shadowOf(current()).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        outside = null;
        settle();
    }

    /**
     * The texts of the app's toasts (SuperToast) shown or queued since the last call, oldest first;
     * they are cleared. (The looper's clock stands still, so a shown toast would never leave.)
     */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            Method instance = ManagerSuperToast.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            for (Object toast : (Collection<?>) queue.get(instance.invoke(null))) {
                texts.add(String.valueOf(((SuperToast) toast).getText()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SuperToast.cancelAllSuperToasts();
        return texts;
    }

    /** The activity's class and the visible views with their id names and texts, dialogs included. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(current() == null ? "(no activity)" : current().getClass().getName()).append('\n');
        for (View root : roots()) {
            // Drawn first, as the display draws it: some views (IconedButton) add their children on their first draw.
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            print(root, out);
        }
        for (Marker m : markers()) {
            out.append("  (map marker) ").append(m.getPosition().latitude).append(',').append(m.getPosition().longitude)
                    .append(" data=").append(m.getData()).append('\n');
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

    /** An activated account in the backend's store, with the password "demo" that the demo account has. */
    public Store.Account account(String type, String name, String email, String phone) {
        Store store = backend.store();
        Store.Account a = new Store.Account();
        a.id = store.newId();
        a.accountType = type;
        a.name = name;
        a.email = email;
        a.password = store.findByEmail("demo@besttaxi.example").password;
        a.phoneCountryCode = "+36";
        a.phoneNumberEnding = phone;
        a.activated = true;
        store.accounts.add(a);
        return a;
    }

    /** The account's taxi, with a four-seat car. */
    public Store.Taxi taxi(Store.Account a) {
        Store.Taxi t = new Store.Taxi();
        t.id = backend.store().newId();
        t.account = a;
        t.car = new Store.Car();
        t.car.id = backend.store().newId();
        t.car.passengerNumber = 4;
        return t;
    }

    /** A driver the backend approves: its profile, car and permit pictures are there. */
    public Store.Account approvedDriver(String name, String email, String phone) {
        Store.Account d = account("DRIVER", name, email, phone);
        d.picture = 1L;
        d.taxi = taxi(d);
        d.taxi.permitPicture = 2L;
        d.taxi.car.picture = 3L;
        return d;
    }

    /** A route of the passenger from Váci utca 5 given to the taxi, as the backend's dispatch gives an order. */
    public Store.Route route(Store.Account passenger, Store.Taxi taxi, String status) {
        Store.Route r = new Store.Route();
        r.id = backend.store().newId();
        r.passenger = passenger;
        r.taxi = taxi;
        r.status = status;
        r.orderType = "CLOSEST";
        r.paymentType = "CASH";
        r.comment = "A kapu előtt várok";
        JsonObject from = new JsonObject();
        from.addProperty("street", "Váci utca");
        from.addProperty("streetNumber", "5");
        r.addressFrom = backend.store().resolve(from);
        r.startDate = new Date();
        r.meetDate = status.equals("RANKABLE") || status.equals("ENDED") ? new Date() : null;
        backend.store().routes.add(r);
        return r;
    }

    /** Logs in through the login screen with the password "demo". */
    public void login(String email) {
        launch();
        type("loginEmailET", email);
        type("loginPasswordET", "demo");
        click("loginButton");
    }

    /** Lets the app run until the condition holds (the app's timers and results run on threads of their own), 10 s at most. */
    public void await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    public void stop() {
        while (!stack.isEmpty()) {
            finishTop();
        }
        // The app's process ends with the test: the service's timers and poll thread end with it.
        tracker.get().stopServiceTasks();
        if (serviceStarts > 0) {
            tracker.destroy();
        }
        if (backend != null) {
            backend.stop();
        }
    }
}
