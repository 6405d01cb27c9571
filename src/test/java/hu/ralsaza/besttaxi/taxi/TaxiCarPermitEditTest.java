package hu.ralsaza.besttaxi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.Spinner;

import backend.Store;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver edits the car page (brand, type, make, year, seats, plate and photo; a plate in use asks first, an
 * unfilled plate mask is refused) and the permit page (its photo uploaded and shown again) of
 * TaxiProfileEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarPermitEditTest {

    @Test
    public void carDetailsAndPhotoWithAPlateInUse() throws Exception {
        TaxiFixture f = new TaxiFixture();
        Store.Account other = f.host.account("DRIVER", "Másik Miklós", "masik@besttaxi.example", "303333333");
        other.taxi = f.host.taxi(other);
        other.taxi.car.licencePlateNumber = "XYZ-987";
        f.login();
        f.host.menu(TaxiProfileEditTest.PROFILE_MENU);
        f.host.swipe("taxiProfileViewPager", 1);
        // Turned, the kept car page loads its lists again, each entry once
        int brands = ((Spinner) f.host.find("taxiCarBrandSpinner")).getCount();
        f.host.current().recreate();
        f.host.settle();
        assertEquals(brands, ((Spinner) f.host.find("taxiCarBrandSpinner")).getCount());

        f.host.select("taxiCarBrandSpinner", "Toyota");
        f.host.select("taxiCarTypeSpinner", "Prius");
        f.host.select("taxiCarMakeSpinner", "Kombi");
        f.host.click("taxiCarYearButton");
        f.host.click("2001");
        f.host.click("taxiPassNr6RadioButton");
        // Cleared first, as a person does: the field turns to a number keyboard after three letters
        f.host.type("taxiCarLpnET", "");
        f.host.type("taxiCarLpnET", "XYZ987");
        TaxiProfileEditTest.photo(f, "taxiCarImageButton");
        f.host.click("taxiCarConfirmButton");
        f.host.find("Ez a rendszám már egy másik fiókhoz tartozik. Biztosan mented?");
        f.host.click("Igen");

        assertEquals(Arrays.asList("Sikeres mentés"), f.host.toasts());
        Store.Car car = f.driver.taxi.car;
        assertEquals(Arrays.asList(21L, 2L, 2001, 6, "XYZ-987"),
                Arrays.asList(car.carType, car.carMake, car.year, car.passengerNumber, car.licencePlateNumber));
        assertTrue(f.store.pictures.get(car.picture).length > 0);
        // The car loaded again after the save shows the plate in its mask
        assertEquals("XYZ-987", f.host.text("taxiCarLpnET"));
        f.host.stop();
    }

    @Test
    public void anUnfilledPlateIsRefused() throws Exception {
        TaxiFixture f = new TaxiFixture();
        f.login();
        f.host.menu(TaxiProfileEditTest.PROFILE_MENU);
        f.host.swipe("taxiProfileViewPager", 1);

        f.host.type("taxiCarLpnET", "");
        f.host.type("taxiCarLpnET", "XY9");
        f.host.click("taxiCarConfirmButton");
        assertEquals(Arrays.asList("Hibás rendszám!"), f.host.toasts());
        assertEquals("ABC-123", f.driver.taxi.car.licencePlateNumber);
        f.host.stop();
    }

    @Test
    public void permitPhotoUploadedAndShownAgain() throws Exception {
        TaxiFixture f = new TaxiFixture();
        f.login();
        f.host.menu(TaxiProfileEditTest.PROFILE_MENU);
        f.host.swipe("taxiProfileViewPager", 2);

        TaxiProfileEditTest.photo(f, "taxiPermitImageButton");
        f.host.click("taxiPermitConfirmButton");
        assertEquals(Arrays.asList("Sikeres mentés"), f.host.toasts());
        byte[] permit = f.store.pictures.get(f.driver.taxi.permitPicture);
        Bitmap uploaded = BitmapFactory.decodeByteArray(permit, 0, permit.length);

        // Opened again from the driver menu, the editor shows the permit page it was left at, with the permit from
        // the backend
        f.host.back();
        f.host.menu(TaxiProfileEditTest.PROFILE_MENU);
        assertEquals(2, ((ViewPager) f.host.find("taxiProfileViewPager")).getCurrentItem());
        // The image loader puts the permit in (the same shape as the one uploaded) where its placeholder was
        ImageView shown = (ImageView) f.host.find("taxiPermitImageButton");
        f.host.await(() -> sameShape(shown, uploaded));
        assertTrue(sameShape(shown, uploaded));
        f.host.stop();
    }

    private static boolean sameShape(ImageView view, Bitmap bitmap) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getWidth() * bitmap.getHeight() == shown.getHeight() * bitmap.getWidth();
    }
}
