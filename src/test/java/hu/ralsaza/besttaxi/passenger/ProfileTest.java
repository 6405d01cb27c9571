/*
 * Tests of the passenger profile screen that drive it through AppHost and check the stored
 * Store.Account fields directly. Each test builds a PassengerFixture, logs in and stops the host
 * at the end. changePassword opens the password dialog and fills its three fields. The fixture's
 * account has the old password "demo", which the tests rely on.
 */
package hu.ralsaza.besttaxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.registation.UserRegistrationActivity;
import hu.ralsaza.besttaxi.security.HashGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger's profile screen of the slide menu: account data with a picture, password change, demo accounts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void passengerEditsTheProfileWithAPictureAndThePassword() throws Exception {
        // The fixture's passenger is named Kedvenc Kata, which the name field shows on opening.
        PassengerFixture f = new PassengerFixture();
        f.login(f.passenger.email);
        f.host.click("menuProfile");
        assertEquals("Kedvenc Kata", f.host.text("userProfFullNameET"));

        f.host.type("userProfFullNameET", "Kedvenc Katalin");
        // A real 320×240 PNG on disk is needed, since the gallery pick hands the app a file.
        File png = File.createTempFile("profile", ".png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
        f.host.click("userProfImageView");
        f.host.click("Galéria");
        f.host.pick(png);
        // The picked image is confirmed on its own screen before the profile itself is saved.
        f.host.click("button_save");
        f.host.click("userProfSaveButton");
        assertEquals("Kedvenc Katalin", f.passenger.name);
        // The new picture is stored in the backend's picture map under the id now held in
        // passenger.picture.
        assertNotNull(f.store.pictures.get(f.passenger.picture));
        // The phone number is unchanged, so the account stays activated, unlike in
        // changedPhoneNumberIsActivatedAgain.
        assertTrue(f.passenger.activated);

        changePassword(f, "demo", "titok2", "titok2");
        // The backend stores the hash of the new password, not the plain text.
        assertEquals(HashGenerator.generateHash("titok2"), f.passenger.password);
        assertTrue(f.host.toasts().contains(f.host.app.getString(R.string.password_change)));
        f.host.stop();
    }

    @Test
    public void wrongOldPasswordOrTwoDifferentNewOnesAreRefused() throws Exception {
        PassengerFixture f = new PassengerFixture();
        // Kept so that the end of the test can prove that neither refused attempt changed the
        // stored password.
        String hash = f.passenger.password;
        f.login(f.passenger.email);
        f.host.click("menuProfile");

        changePassword(f, "rossz", "titok2", "titok2");
        assertEquals(Arrays.asList(f.host.app.getString(R.string.bad_old_password)), f.host.toasts());
        // The dialog stays open after the refusal. newPasswordET1 still holds titok2, so titok3 in
        // the second field makes the two new passwords differ.
        f.host.type("oldPasswordET1", "demo");
        f.host.type("newPasswordET2", "titok3");
        f.host.click("passwordSave");
        assertEquals(Arrays.asList(f.host.app.getString(R.string.bad_new_password)), f.host.toasts());
        assertEquals(hash, f.passenger.password);
        f.host.stop();
    }

    @Test
    public void changedPhoneNumberIsActivatedAgain() throws Exception {
        PassengerFixture f = new PassengerFixture();
        f.login(f.passenger.email);
        f.host.click("menuProfile");
        f.host.type("userProfPhoneET", "309999999");
        f.host.click("userProfSaveButton");
        // Changing the phone number clears activated and sends the passenger to the activation
        // screen.
        assertEquals("309999999", f.passenger.phoneNumberEnding);
        assertFalse(f.passenger.activated);
        assertTrue(f.host.current() instanceof AccountActivationActivity);
        f.host.stop();
    }

    @Test
    public void demoAccountIsOfferedRegistrationInstead() throws Exception {
        PassengerFixture f = new PassengerFixture();
        f.login("demo@besttaxi.example");
        f.host.click("menuProfile");
        f.host.type("userProfFullNameET", "Valaki");
        f.host.click("userProfSaveButton");
        f.host.click(f.host.app.getString(R.string.demo_register_button));
        // A demo account's edit is not saved; the stored name stays as before, and the
        // registration screen opens.
        assertEquals("Demo Felhasználó", f.store.findByEmail("demo@besttaxi.example").name);
        assertTrue(f.host.current() instanceof UserRegistrationActivity);
        f.host.stop();
    }

    /**
     * The dialog reads the old password and the new one twice; a test passes two different new
     * values to provoke a mismatch.
     */
    private static void changePassword(PassengerFixture f, String old, String new1, String new2) {
        f.host.click("userProfPasswordChangeButton");
        f.host.type("oldPasswordET1", old);
        f.host.type("newPasswordET1", new1);
        f.host.type("newPasswordET2", new2);
        f.host.click("passwordSave");
    }
}
