/*
 * Checks driver registration: the shared account form, the car form reached by the taxi button,
 * the car photo, and then activation to the driver's home. The account only appears in the
 * backend's store once the car form is confirmed, so store checks come after that step. A plate
 * that is already registered triggers a yes/no prompt, and only a yes creates the account. The
 * debounce wait is zeroed for each test and restored afterwards.
 */
package hu.ralsaza.besttaxi.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.registation.CarRegistrationActivity_;
import hu.ralsaza.besttaxi.activities.taxi.TaxiMainActivity_;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileEditActivity_;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering as a driver: the account form, then the car with its photo, then activation to the driver's home. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegistrationTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        OnClickHelper.DEFAULT_WAIT_MS = 0;
        host = new AppHost();
        host.launch();
        host.click("loginRegistrationButton");
        // Reuses the passenger form filler, and the taxi button then leads on to the car form
        // instead of activation.
        PassengerRegistrationTest.fill(host, "Nagy Bela", "bela@example.com", "209876543", "titok2", "titok2");
        host.click("userRegTaxiButton");
    }

    @After
    public void tearDown() {
        host.stop();
        OnClickHelper.DEFAULT_WAIT_MS = 600;
    }

    /**
     * Sets every car field the confirm step validates: brand, type and make from spinners, the
     * year from a picker, six seats and the plate typed without a hyphen.
     */
    private void fillCar(String plate) {
        host.select("carRegBrandSpinner", "Toyota");
        host.select("carRegTypeSpinner", "Prius");
        host.select("carRegMakeSpinner", "Kombi");
        host.click("carRegYearButton");
        host.click("2001");
        host.click("carRegPassNr6RadioButton");
        host.type("carRegLpnET", plate);
    }

    @Test
    public void registersDriverWithCarAndPhotoAndActivates() throws Exception {
        // A real 640x480 PNG on disk gives the gallery pick an actual image to load, so stored
        // picture bytes can be checked later.
        File png = File.createTempFile("car", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        host.click("carRegImageButton");
        host.click(host.app.getString(R.string.gallery));
        host.pick(png);
        // Confirms the picked image before the rest of the car form is filled.
        host.click("button_save");
        fillCar("KLM456");
        host.click("carRegConfirmButton");

        // The account exists only now, because the store has no record of it until the car is
        // confirmed.
        Store.Account account = host.backend.store().findByEmail("bela@example.com");
        assertEquals("DRIVER", account.accountType);
        Store.Car car = account.taxi.car;
        // The plate typed as KLM456 is stored as KLM-456, and the year and seat count match what
        // was picked. The two numbers are whatever the store records for the chosen type and make.
        assertEquals(Arrays.asList("KLM-456", 21L, 2L, 2001, 6), Arrays.asList(car.licencePlateNumber, car.carType, car.carMake, car.year, car.passengerNumber));
        // The stored picture must be non-empty, which proves the photo bytes were uploaded rather
        // than just referenced.
        assertTrue(host.backend.store().pictures.get(car.picture).length > 0);

        host.click(host.app.getString(R.string.edit_profile));
        assertTrue(host.current() instanceof TaxiProfileEditActivity_);
        // Coming back from profile edit returns to activation, so the code can still be entered.
        host.back();
        host.type("accountActivationEditText", String.valueOf(account.activationCode));
        host.click(host.app.getString(R.string.confirm_activation));
        assertTrue(host.current() instanceof TaxiMainActivity_);
    }

    @Test
    public void theYearPickedAfterTheScreenTurnsIsTaken() {
        host.click("carRegYearButton");
        // Recreating the activity while the year picker is open checks that a pick made after a
        // screen turn still reaches the recreated button.
        host.current().recreate();
        host.settle();
        host.click("2001");
        // The button label becomes the car_year text, a colon and the picked year.
        assertEquals(host.app.getString(R.string.car_year) + ": 2001", host.text("carRegYearButton"));
    }

    @Test
    public void missingCarDataIsRefusedAndATakenPlateAsksFirst() {
        host.click("carRegConfirmButton");
        // With nothing filled in, the plate is the first field rejected.
        assertEquals(Arrays.asList(host.app.getString(R.string.bad_lpn)), host.toasts());
        host.type("carRegLpnET", "KLM456");
        host.click("carRegConfirmButton");
        // Once a plate is present, the missing spinner and year data are rejected next.
        assertEquals(Arrays.asList(host.app.getString(R.string.bad_car_data)), host.toasts());

        // Places a car with the same formatted plate in the store, so the new registration finds a
        // clash.
        Store.Account other = new Store.Account();
        other.taxi = new Store.Taxi();
        other.taxi.car = new Store.Car();
        other.taxi.car.licencePlateNumber = "KLM-456";
        host.backend.store().accounts.add(other);
        fillCar("KLM456");
        host.click("carRegConfirmButton");
        // Declining the prompt keeps the car form open and creates no account.
        host.click(host.app.getString(R.string.no));
        assertTrue(host.current() instanceof CarRegistrationActivity_);
        assertNull(host.backend.store().findByEmail("bela@example.com"));

        host.click("carRegConfirmButton");
        // Accepting the prompt registers the account even though the plate is shared.
        host.click(host.app.getString(R.string.yes));
        assertEquals("KLM-456", host.backend.store().findByEmail("bela@example.com").taxi.car.licencePlateNumber);
    }
}
