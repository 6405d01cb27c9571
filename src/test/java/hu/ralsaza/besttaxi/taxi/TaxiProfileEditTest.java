/*
 * The tests drive TaxiProfileEditActivity through the fixture's AppHost as a user would: they open
 * the editor from the driver menu, type into fields by id, click buttons by id or label, and pick
 * files. Each save goes to the backend's Store, so every check reads either the toasts shown or
 * the fields of the fixture's driver account in that same Store. Each test builds its own
 * TaxiFixture, logs in before opening the menu, and ends with f.host.stop(). photo() is shared
 * with TaxiCarPermitEditTest for every image button.
 */
package hu.ralsaza.besttaxi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.ralsaza.besttaxi.activities.registation.AccountActivationActivity;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity_;
import hu.ralsaza.besttaxi.security.HashGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver edits the profile page of TaxiProfileEditActivity (from the driver menu): the details and the photo,
 * then a new phone number, which needs activation again; and changes the password in its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiProfileEditTest {

    /** The driver menu's "edit profile" item (TaxiBaseActivity.MENU_ITEM_TAXI_PROFILE). */
    static final String PROFILE_MENU = "626";

    @Test
    public void profileDetailsAndPhotoThenANewPhoneNeedsActivation() throws Exception {
        // The fixture's driver starts with phone ending 301111111, which is why that number counts
        // as the driver's own further down.
        TaxiFixture f = new TaxiFixture();
        f.login();
        f.host.menu(PROFILE_MENU);
        assertTrue(f.host.current() instanceof TaxiProfileEditActivity_);

        f.host.type("taxiProfFullNameET", "Sofőr Sándor Ifj.");
        f.host.type("taxiProfNickNameET", "Sanyi");
        f.host.type("taxiProfEmailET", "sanyi@besttaxi.example");
        f.host.click("taxiProfIncognitoRadioYes");
        f.host.click("taxiProfPosTerminalRadioYes");
        f.host.click("taxiProfPosTerminalRadioWorkYes");
        photo(f, "taxiProfImageButton");
        f.host.click("taxiProfSaveButton");

        assertEquals(Arrays.asList("Sikeres mentés"), f.host.toasts());
        assertEquals(Arrays.asList("Sofőr Sándor Ifj.", "Sanyi", "sanyi@besttaxi.example", true, true, true),
                Arrays.asList(f.driver.name, f.driver.nickname, f.driver.email, f.driver.taxi.incognito, f.driver.taxi.hasPos,
                        f.driver.taxi.posWorking));
        // The driver's picture field holds an id into the Store's pictures map, so a non-empty
        // byte array there shows that the cropped photo reached the Store.
        assertTrue(f.store.pictures.get(f.driver.picture).length > 0);

        // A phone in use is refused; put back to its own, the phone needs no activation
        f.host.account("DRIVER", "Másik Miklós", "masik@besttaxi.example", "303333333");
        f.host.type("taxiProfPhoneET", "303333333");
        f.host.click("taxiProfSaveButton");
        assertEquals(Arrays.asList("Ez a telefonszám már foglalt!"), f.host.toasts());
        f.host.type("taxiProfPhoneET", "301111111");
        f.host.click("taxiProfSaveButton");
        assertEquals(Arrays.asList("Sikeres mentés"), f.host.toasts());
        // Saving the driver's own number again changes no phone, so the editor stays open instead
        // of moving on to activation.
        assertTrue(f.host.current() instanceof TaxiProfileEditActivity_);

        f.host.type("taxiProfPhoneET", "307654321");
        f.host.click("taxiProfSaveButton");
        // A phone that really differs sends the driver to AccountActivationActivity and leaves the
        // stored account not activated.
        assertTrue(f.host.current() instanceof AccountActivationActivity);
        assertEquals("307654321", f.driver.phoneNumberEnding);
        assertFalse(f.driver.activated);
        f.host.stop();
    }

    @Test
    public void passwordChangeWithTheDialogsChecks() throws Exception {
        TaxiFixture f = new TaxiFixture();
        f.login();
        f.host.menu(PROFILE_MENU);

        f.host.click("taxiProfPasswordChangeButton");
        f.host.type("oldPasswordET1", "rossz");
        f.host.type("newPasswordET1", "ujjelszo");
        f.host.type("newPasswordET2", "ujjelszo");
        f.host.click("passwordSave");
        // The two new fields match here, so the refusal can only come from the wrong old password.
        assertEquals(Arrays.asList("A régi jelszó hibás!"), f.host.toasts());
        f.host.type("oldPasswordET1", "demo");
        // Only the second new field is changed, so the old password is now right but the two new
        // ones differ.
        f.host.type("newPasswordET2", "masjelszo");
        f.host.click("passwordSave");
        assertEquals(Arrays.asList("Az új jelszó hibás, vagy a két új jelszó nem egyezik!"), f.host.toasts());

        f.host.type("newPasswordET2", "ujjelszo");
        f.host.click("passwordSave");
        assertEquals(Arrays.asList("A jelszó megváltozott"), f.host.toasts());
        // The Store is expected to keep the HashGenerator hash of the new password, not the plain
        // text.
        assertEquals(HashGenerator.generateHash("ujjelszo"), f.driver.password);
        f.host.stop();
    }

    /** Takes a photo from the gallery for the image button and crops it. */
    static void photo(TaxiFixture f, String imageButton) throws Exception {
        // A blank 640×480 PNG is enough to go through the gallery pick and the crop. The temp file
        // is deleted when the JVM exits.
        File png = File.createTempFile("photo", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        f.host.click(imageButton);
        f.host.click("Galéria");
        f.host.pick(png);
        f.host.click("button_save");
    }
}
