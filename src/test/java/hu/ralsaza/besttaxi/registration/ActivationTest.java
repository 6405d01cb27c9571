/*
 * Checks the account activation screen a passenger reaches right after registering. Each test
 * starts from a fresh host, registers one passenger through the form and keeps that account's
 * store record. The tests then read that record's activation fields as the screen changes them.
 * Taps are not debounced during a test, and the debounce wait is put back afterwards because it is
 * a static field shared by every test class.
 */
package hu.ralsaza.besttaxi.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activation screen after a passenger's registration: the SMS code, a new code, the limit, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private AppHost host;
    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        // Zero wait lets back-to-back clicks in a test all reach their handlers instead of being
        // dropped as double taps.
        OnClickHelper.DEFAULT_WAIT_MS = 0;
        host = new AppHost();
        host.launch();
        host.click("loginRegistrationButton");
        PassengerRegistrationTest.fill(host, "Kiss Anna", "anna@example.com", "301234567", "titok1", "titok1");
        host.click("userRegUserButton");
        // The record is read again in each test after screen actions, so the tests depend on the
        // backend updating this same object in place, for example with the new code after a
        // resend.
        account = host.backend.store().findByEmail("anna@example.com");
    }

    @After
    public void tearDown() {
        host.stop();
        // Restores the static debounce wait so later test classes see the normal value.
        OnClickHelper.DEFAULT_WAIT_MS = 600;
    }

    private void enter(int code) {
        // The code is typed as its decimal text, so a code such as 1234 is entered as "1234".
        host.type("accountActivationEditText", String.valueOf(code));
        host.click(host.app.getString(R.string.confirm_activation));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheResentCodeActivatesToTheHomeScreen() {
        // More digits than a code has
        host.type("accountActivationEditText", "12345678901");
        host.click(host.app.getString(R.string.confirm_activation));
        // The eleven-digit entry is refused with one toast, before any valid code is tried.
        assertEquals(Arrays.asList(host.app.getString(R.string.failed_activation)), host.toasts());
        int first = account.activationCode;
        // Picks a code that is sure to differ from the real one while staying four digits: 4321
        // becomes 4322, and 9999 wraps to 1000 instead of reaching 10000.
        enter(first == 9999 ? 1000 : first + 1);
        assertEquals(Arrays.asList(host.app.getString(R.string.failed_activation)), host.toasts());
        assertFalse(account.activated);

        host.click(host.app.getString(R.string.renew_sms));
        // The prompt's placeholder is filled with the full number, which is the country code +36
        // joined to the typed ending 301234567.
        host.find(host.app.getString(R.string.sure_to_resend_phone).replace("{{phone_number}}", "+36301234567"));
        host.click(host.app.getString(R.string.yes));
        // A new code was made: the wrong try above no longer counts.
        assertEquals(0, account.activationTries);
        // Reads the code after the resend, so this is the newly made code, not the first one.
        enter(account.activationCode);

        assertTrue(account.activated);
        assertTrue(host.current() instanceof UserMainActivity_);
    }

    @Test
    public void afterTooManyTriesEvenTheRightCodeIsRefused() {
        // Sets the try counter straight to the backend's limit, so the next attempt is over it
        // without making several wrong tries first.
        account.activationTries = Backend.ACTIVATION_TRIES;
        enter(account.activationCode);
        // The backend's "limit" answer is taken by the app's request listener, which shows its notice.
        host.find(host.app.getString(R.string.too_much_request));
        assertFalse(account.activated);
        // The screen stays on activation because the refused attempt does not navigate.
        assertTrue(host.current() instanceof AccountActivationActivity);
    }

    @Test
    public void editProfileOpensThePassengersProfile() {
        host.click(host.app.getString(R.string.edit_profile));
        assertTrue(host.current() instanceof ProfileActivity);
    }
}
