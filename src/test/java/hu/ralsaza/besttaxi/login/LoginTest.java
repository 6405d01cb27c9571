/*
 * Runs the login screen of a launched app against the host's backend store, one scenario per test,
 * each with a fresh AppHost. Accounts are put straight into the store with a hashed password.
 * logIn types into the two fields and taps the button, and screen() tells which activity ended up
 * in front. The checks look at the app's side (the current screen, toasts and stored defaults) and
 * at the backend's sessions. That is how a test tells a request the screen refused from one the
 * server refused.
 */
package hu.ralsaza.besttaxi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.login.MainActivity;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.activities.user.ProfileActivity;
import hu.ralsaza.besttaxi.activities.user.UserMainActivity_;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.security.HashGenerator;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, stay logged in, forgotten password, log out and social login, from the login screen against the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;
    private Store store;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        host.launch();
        host.toasts(); // none left from an earlier test
    }

    @After
    public void stop() {
        host.stop();
    }

    /** An account as registration (and activation) leave it in the backend. */
    private Store.Account account(String type, String email, String password, boolean activated) {
        // host.account creates the store record. Its password is then set to the hash of the plain
        // one, and the logins below type the plain password.
        Store.Account a = host.account(type, "Teszt Elek", email, null);
        a.password = HashGenerator.generateHash(password);
        a.activated = activated;
        // Only driver accounts get a taxi record attached.
        if (type.equals("DRIVER")) {
            a.taxi = host.taxi(a);
        }
        return a;
    }

    private void logIn(String email, String password) {
        host.type("loginEmailET", email);
        host.type("loginPasswordET", password);
        host.click("loginButton");
    }

    /**
     * Compared by exact class, so a generated subclass such as UserMainActivity_ is not equal to
     * its base.
     */
    private Class<?> screen() {
        return host.current().getClass();
    }

    @Test
    public void eachAccountTypeLogsInToItsHomeScreen() {
        // An activated passenger, an activated driver and a passenger not yet activated. Each
        // login is followed by logout, so the next one starts from the login screen.
        account("PASSENGER", "utas@example.hu", "titok1", true);
        account("DRIVER", "sofor@example.hu", "titok2", true);
        account("PASSENGER", "uj@example.hu", "titok3", false);
        logIn("utas@example.hu", "titok1");
        assertEquals(UserMainActivity_.class, screen());
        // Kept for the next start: the e-mail and only the hash of the password
        assertEquals("utas@example.hu", SharedPreferencesHelper.getDefaultEmail(host.app));
        assertEquals(HashGenerator.generateHash("titok1"), SharedPreferencesHelper.getDefaultPassword(host.app));
        host.menu("action_logout");
        logIn("sofor@example.hu", "titok2");
        assertEquals(TaxiMainActivity_.class, screen());
        host.menu("action_logout");
        logIn("uj@example.hu", "titok3");
        // An account that is not activated is not refused at login; it is sent to the activation
        // screen.
        assertEquals(AccountActivationActivity.class, screen());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefusedOnTheLoginScreen() {
        account("PASSENGER", "utas@example.hu", "titok1", true);
        // Right address, wrong password: the screen stays, the backend's message is toasted, and
        // no e-mail is kept for the next start.
        logIn("utas@example.hu", "titok2");
        assertEquals(MainActivity.class, screen());
        assertEquals(List.of("Hibás jelszó!"), host.toasts());
        assertNull(SharedPreferencesHelper.getDefaultEmail(host.app));
        // An empty field is caught by the screen itself: the server would answer a wrong password
        logIn("", "titok1");
        assertEquals(List.of("Hibás e-mail cím!"), host.toasts());
        // No session in the store shows that neither attempt signed in.
        assertTrue(store.sessions.isEmpty());
    }

    @Test
    public void storedLoginSignsInAgainOnStartAndWhenTheSessionIsLost() {
        Store.Account me = account("PASSENGER", "utas@example.hu", "titok1", true);
        logIn("utas@example.hu", "titok1");
        // With the sessions cleared before the relaunch, the only way back to the passenger home
        // screen is a fresh sign-in from the stored e-mail and hash.
        store.sessions.clear();
        host.launch();
        assertEquals(UserMainActivity_.class, screen());
        // Exactly one session, and it belongs to this account.
        assertEquals(List.of(me), List.copyOf(store.sessions.values()));
        // The backend forgets the session: the next request gets 403, the app logs in and sends it again
        store.sessions.clear();
        host.click("menuProfile");
        assertEquals(ProfileActivity.class, screen());
        assertEquals("Teszt Elek", host.text("userProfFullNameET"));
        // Still one session for the same account after the lost one, so the app signed in again
        // and the profile request got through with the account's name.
        assertEquals(List.of(me), List.copyOf(store.sessions.values()));
    }

    @Test
    public void forgottenPasswordSendsANewOneAndTellsTheUser() {
        Store.Account me = account("PASSENGER", "utas@example.hu", "titok1", true);
        host.click("loginForgottenPasswordText");
        // The dialog's own check: an empty address is not sent
        host.type("accountForgetPasswordEmailEditText", "");
        host.click("Küldés");
        assertEquals(List.of("Hibás e-mail cím!"), host.toasts());
        // The stored hash is unchanged, so the empty address never reset the password in the
        // backend.
        assertEquals(HashGenerator.generateHash("titok1"), me.password);
        host.type("accountForgetPasswordEmailEditText", "utas@example.hu");
        host.click("Küldés");
        assertEquals(List.of("A jelszó-emlékeztetőt elküldtük a megadott e-mail címre."), host.toasts());
        // The new password is not known to the test, so it only checks that the stored hash is no
        // longer the old one.
        assertNotEquals(HashGenerator.generateHash("titok1"), me.password);
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheLogin() {
        account("DRIVER", "sofor@example.hu", "titok2", true);
        logIn("sofor@example.hu", "titok2");
        host.menu("action_logout");
        assertEquals(MainActivity.class, screen());
        // Logout must drop the backend session as well as both stored defaults.
        assertTrue(store.sessions.isEmpty());
        assertNull(SharedPreferencesHelper.getDefaultEmail(host.app));
        assertNull(SharedPreferencesHelper.getDefaultPassword(host.app));
    }

    @Test
    public void socialLoginSignsInAKnownUserAndSendsAnUnknownOneToRegistration() {
        // No account is linked to this social sign-in yet, so it leads to registration with the
        // social account and an account extra.
        host.click("loginFacebookButton");
        assertEquals(UserRegistrationActivity.class, screen());
        SocialAccount social = host.current().getIntent().getParcelableExtra("socialAccount");
        assertEquals("FACEBOOK", social.getType());
        assertTrue(host.current().getIntent().hasExtra("account"));
        // Social mode: no password fields
        assertEquals(View.GONE, host.current().findViewById(R.id.userRegPassLayout).getVisibility());
        // Once registered with that social account, the same sign-in logs in and is kept
        host.back();
        Store.Account known = account("PASSENGER", "social@example.hu", "titok1", true);
        // The store account is given the same social id and key that the sign-in just produced, so
        // the next tap finds it.
        known.socialId = social.getSocialId();
        known.socialSecretKey = social.getSecretKey();
        host.click("loginFacebookButton");
        assertEquals(UserMainActivity_.class, screen());
        assertEquals(social.getSocialId(), SharedPreferencesHelper.getDefaultSocialId(host.app));
    }
}
