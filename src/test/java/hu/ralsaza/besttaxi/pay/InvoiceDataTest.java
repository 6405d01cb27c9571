package hu.ralsaza.besttaxi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import backend.Store;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.pay.InvoiceEditActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver's invoice data: edited from the credit screen or the driver profile, saved, and shown again. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDataTest {

    /** TaxiBaseActivity's menu items of the credit screen and the driver profile. */
    private static final String MENU_ITEM_PAY = "627";
    private static final String MENU_ITEM_TAXI_PROFILE = "626";

    private AppHost host;
    private Store.Account driver;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        driver = host.account("DRIVER", "Taxis Tamás", "tamas@besttaxi.example", null);
        driver.taxi = host.taxi(driver);
        host.login(driver.email);
        host.menu(MENU_ITEM_PAY);
        host.click("invoiceDataEditButton");
        assertTrue(host.current() instanceof InvoiceEditActivity);
        host.toasts();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Fills an address block of the form (both blocks have the same fields). */
    private void address(int block, String name, String zip, String city, String address) {
        FragmentActivity form = (FragmentActivity) host.current();
        View fields = form.getSupportFragmentManager().findFragmentById(block).getView();
        ((EditText) fields.findViewById(R.id.name)).setText(name);
        ((EditText) fields.findViewById(R.id.postalCode)).setText(zip);
        ((EditText) fields.findViewById(R.id.city)).setText(city);
        ((EditText) fields.findViewById(R.id.address)).setText(address);
        host.settle();
    }

    @Test
    public void invoiceDataIsSavedAndShownOnTheCreditScreenAndInTheProfile() {
        address(R.id.invoiceAddress, "Taxis Tamás", "1052", "Budapest", "Váci utca 5");
        address(R.id.invoiceMailAddress, "Taxis Tamás", "2000", "Szentendre", "Fő tér 1");
        host.type("invoiceTaxNumber", "12345678-1-42");
        host.type("invoiceSignerName", "Taxis Tamás");
        host.type("invoicePhoneNumber", "+36301234567");
        host.type("invoiceMemo", "Havi számla");
        host.click("invoiceSaveButton");
        assertEquals("[Sikeres mentés]", host.toasts().toString());
        assertEquals("Szentendre", driver.invoicingData.get("cityMail").getAsString());
        // The credit screen shows both addresses and the tax number
        host.back();
        assertEquals("1052 Budapest", host.text("invoiceZipCity"));
        assertTrue(host.screen(), host.screen().contains("\"2000 Szentendre\""));
        assertEquals("12345678-1-42", host.text("invoiceTaxNumber"));
        // The driver profile opens the same form, filled in again; the mailing address is made the same
        host.back();
        host.menu(MENU_ITEM_TAXI_PROFILE);
        host.click("taxiInvoiceEditButton");
        assertEquals("Havi számla", host.text("invoiceMemo"));
        assertEquals("Szentendre", ((EditText) host.current().findViewById(R.id.invoiceMailAddress).findViewById(R.id.city))
                .getText().toString());
        host.click("incvoiceMailSameRadioButton");
        host.click("invoiceSaveButton");
        assertEquals("Budapest", driver.invoicingData.get("cityMail").getAsString());
        assertEquals("+36301234567", driver.invoicingData.get("phone").getAsString());
        host.back();
        host.back();
        host.menu(MENU_ITEM_PAY);
        // Shown instead of the mailing address block
        assertEquals("A postázási cím megegyezik a számlázási címmel", host.text("invoiceMailAddressSame"));
        assertFalse(host.screen(), host.screen().contains("Szentendre"));
        // Opened again, the box the stored data ticked is unticked with one tap
        host.back();
        host.menu(MENU_ITEM_TAXI_PROFILE);
        host.click("taxiInvoiceEditButton");
        host.click("incvoiceMailSameRadioButton");
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.invoiceMailAddressLayout).getVisibility());
    }

    @Test
    public void addressesTheFieldsRejectAreRefusedWithTheirMessage() {
        address(R.id.invoiceAddress, "Taxis Tamás", "12", "Budapest", "Váci utca 5");
        host.click("invoiceSaveButton");
        assertTrue(host.screen(), host.screen().contains(host.app.getString(R.string.invoiceAddressNotValid)));
        // The crouton leaves after its time; then the empty mailing address is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        address(R.id.invoiceAddress, "Taxis Tamás", "1052", "Budapest", "Váci utca 5");
        host.click("invoiceSaveButton");
        assertTrue(host.screen(), host.screen().contains(host.app.getString(R.string.invoiceMailAddressNotValid)));
        assertNull(driver.invoicingData);
    }
}
