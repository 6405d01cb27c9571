/*
 * Checks passenger registration from the login screen: the privacy page, form validation,
 * reserved-value errors and a successful signup that lands on activation. The static fill helper
 * is shared by the other registration tests to type the whole form and tick the privacy box. A
 * successful signup stores a hashed password in both the backend's record and the app's default
 * preferences. The debounce wait is zeroed per test and restored afterwards.
 */
package hu.ralsaza.besttaxi.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.WebViewActivity;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.security.HashGenerator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering as a passenger from the login screen: REGCHECK, then REGISTRATION, then the activation screen. */
@RunWith(RobolectricTestRunner.class)
public class PassengerRegistrationTest {

    /**
     * A fresh host per test; setUp has already opened the registration form through the login
     * screen's button.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Each step is a deliberate tap, not a double tap the app's debounce should swallow.
        OnClickHelper.DEFAULT_WAIT_MS = 0;
        host = new AppHost();
        host.launch();
        host.click("loginRegistrationButton");
    }

    @After
    public void tearDown() {
        host.stop();
        // Puts back the static debounce wait shared with other test classes.
        OnClickHelper.DEFAULT_WAIT_MS = 600;
    }

    /** Fills the form as a user would; the privacy box is ticked. */
    static void fill(AppHost host, String name, String email, String phone, String password, String confirm) {
        // The nickname is always the same value, whatever name is passed.
        host.type("userRegFullNameET", name);
        host.type("userRegNickNameET", "anna");
        host.type("userRegEmailET", email);
        host.type("userRegPhoneET", phone);
        host.type("userRegPasswordET", password);
        host.type("userRegPasswordConfirmET", confirm);
        // Clicking the privacy box toggles it, so calling this twice on one screen leaves it
        // unticked.
        host.click("privacyRadioButton");
    }

    @Test
    public void registersPassengerAfterReadingThePrivacyPage() throws Exception {
        host.click("userRegPrivacyText");
        // The WebView's last loaded URL shows which page the privacy link opened, without
        // rendering it.
        String url = shadowOf((WebView) host.find("dialogWebViewContent")).getLastLoadedUrl();
        assertTrue(host.current() instanceof WebViewActivity);
        assertTrue(url, url.endsWith("/besttaxi/static/privacy.html"));
        // A real HTTP request to the same URL confirms that the test backend serves the page, not
        // just that the URL is built right.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        host.click("webViewDialogButton");

        fill(host, "Kiss Anna", "anna@example.com", "301234567", "titok1", "titok1");
        host.click("userRegUserButton");

        assertTrue(host.current() instanceof AccountActivationActivity);
        Store.Account account = host.backend.store().findByEmail("anna@example.com");
        assertEquals("PASSENGER", account.accountType);
        assertEquals("Kiss Anna", account.name);
        // The phone is stored split into the +36 country code and the typed ending, so
        // concatenating them rebuilds the full number.
        assertEquals("+36301234567", account.phoneCountryCode + account.phoneNumberEnding);
        // The stored password is the hash of the typed one, never the plain text.
        assertEquals(HashGenerator.generateHash("titok1"), account.password);
        assertEquals("anna@example.com", PreferenceManager.getDefaultSharedPreferences(host.app).getString("email", null));
        // The preferences keep the same hash the backend stored, so a later automatic login can
        // reuse it.
        assertEquals(account.password, PreferenceManager.getDefaultSharedPreferences(host.app).getString("password", null));
    }

    @Test
    public void takenEmailNameAndPhoneEachGiveTheirOwnMessage() {
        // One existing account holds the same email, username and phone that the form will send,
        // so all three checks clash at once.
        Store.Account taken = new Store.Account();
        taken.email = "anna@example.com";
        taken.username = "Kiss Anna";
        taken.phoneCountryCode = "+36";
        taken.phoneNumberEnding = "301234567";
        host.backend.store().accounts.add(taken);

        fill(host, "Kiss Anna", "anna@example.com", "301234567", "titok1", "titok1");
        host.click("userRegUserButton");

        assertTrue(host.current() instanceof UserRegistrationActivity);
        // All three reservations are reported in one pass, in the order email, username, phone.
        assertEquals(Arrays.asList(host.app.getString(R.string.reserved_email), host.app.getString(R.string.reserved_username),
                host.app.getString(R.string.reserved_phonenumber)), host.toasts());
        // Still exactly one account with that email, so the clashing signup created nothing.
        assertEquals(1, host.backend.store().accounts.stream().filter(a -> "anna@example.com".equals(a.email)).count());
    }

    @Test
    public void theScreenRefusesEmptyFieldsMismatchedPasswordsAndAnUnacceptedPrivacyPage() {
        host.click("userRegUserButton");
        // An empty form fails first on the name, before any other field is checked.
        assertEquals(Arrays.asList(host.app.getString(R.string.bad_username)), host.toasts());

        fill(host, "Kiss Anna", "anna@example.com", "301234567", "titok1", "titok2");
        host.click("userRegUserButton");
        assertEquals(Arrays.asList(host.app.getString(R.string.bad_password)), host.toasts());

        // Fixes the confirmation, but the second click unticks the privacy box that fill had
        // ticked.
        host.type("userRegPasswordConfirmET", "titok1");
        host.click("privacyRadioButton");
        host.click("userRegUserButton");
        // With everything else valid, the unticked box brings up the accept-privacy prompt.
        host.find(host.app.getString(R.string.accept_privacy));

        assertTrue(host.current() instanceof UserRegistrationActivity);
        assertNull(host.backend.store().findByEmail("anna@example.com"));
    }
}
