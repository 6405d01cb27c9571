package hu.ralsaza.besttaxi.pay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import backend.Store;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.AppHost;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.WebViewActivity;
import hu.ralsaza.besttaxi.activities.pay.PayActivity;
import hu.raltatro.paymentgateway.android.PMGWActivity;
import hu.raltatro.paymentgateway.android.PMGWSettings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A driver buys credit on the credit screen (the driver menu's credit item) through the payment gateway stand-in,
 * which takes no payment: the purchase fails and adds no credit. The screen's own refusals come first.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditPurchaseTest {

    /** TaxiBaseActivity's menu item of the credit screen. */
    private static final String MENU_ITEM_PAY = "627";

    private AppHost host;
    private Store store;
    private Store.Account driver;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.backend.store();
        driver = host.account("DRIVER", "Taxis Tamás", "tamas@besttaxi.example", "301234567");
        driver.credit = 5;
        driver.taxi = host.taxi(driver);
        JsonObject invoice = new JsonObject();
        for (String[] kv : new String[][] {{"name", "Taxis Tamás"}, {"zip", "1052"}, {"city", "Budapest"}, {"address", "Váci utca 5"}}) {
            invoice.addProperty(kv[0], kv[1]);
            invoice.addProperty(kv[0] + "Mail", kv[1]);
        }
        invoice.addProperty("id", store.newId());
        driver.invoicingData = invoice;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The backend approves a driver once the profile, car and permit pictures are there. */
    private void approve() {
        driver.picture = 1L;
        driver.taxi.car.picture = 2L;
        driver.taxi.permitPicture = 3L;
    }

    private void openCreditScreen() {
        host.login(driver.email);
        host.menu(MENU_ITEM_PAY);
        assertTrue(host.current() instanceof PayActivity);
    }

    @Test
    public void buyingAPackageIsRefusedAsUnpaidAndAddsNoCredit() throws Exception {
        approve();
        openCreditScreen();
        assertEquals("Egyenleged: 5 kredit", host.text("payCreditText"));
        host.select("payPackSpinner", "50 kredit");
        assertEquals("Nettó: 4500 HUF", host.text("payPackPrice"));
        assertEquals("Bruttó: 5715 HUF", host.text("payPackGrossPrice"));
        assertEquals("1052 Budapest", host.text("invoiceZipCity"));
        host.click("privacyRadioButton");
        // The screen goes off and on, and pay is tapped before the package list it asks for again is shown
        host.pauseAndResume();
        Thread.sleep(300);
        host.click("paymentGatewayButton");
        // The gateway opened a transaction for the package's gross price and the backend's payment key
        assertTrue(host.current() instanceof PMGWActivity);
        // The client info names the device by its id's MD5, not by the MAC placeholder that every device reports
        String client = new String(Base64.getDecoder().decode(host.current().getIntent().getStringExtra("TheUA")), UTF_8);
        String id = Settings.System.getString(host.app.getContentResolver(), "android_id");
        assertTrue(client, client.contains("UUID:" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes())))));
        Store.GatewayTransaction tx = store.gatewayTransactions.values().iterator().next();
        assertEquals(5715, tx.amount);
        assertEquals(store.paymentOrders.get(0).generatedKey, tx.orderId);
        // The payment page sends the WebView back to the app, which asks the gateway for the result: not paid
        host.web("pmgw://android");
        assertTrue(host.current() instanceof PayActivity);
        assertTrue(host.screen(), host.screen().contains("ResultCode: ERROR"));
        assertEquals(5, driver.credit);
        assertFalse(store.paymentOrders.get(0).finalized);
        assertEquals("Egyenleged: 5 kredit", host.text("payCreditText"));
    }

    @Test
    public void aGatewayReplyThatIsNotJsonEndsThePaymentWithAnError() {
        approve();
        openCreditScreen();
        // A gateway address that answers with a web page
        PMGWSettings.getInstance().setServerUrl("http://127.0.0.1:" + host.backend.port() + "/pmgw/Start/");
        host.click("privacyRadioButton");
        host.click("paymentGatewayButton");
        assertTrue(host.current() instanceof PayActivity);
        assertTrue(host.screen(), host.screen().contains("ResultCode: Error"));
    }

    @Test
    public void screenRefusesANotApprovedDriverAndAPurchaseWithoutConsent() {
        openCreditScreen();
        host.click("privacyRadioButton");
        host.click("paymentGatewayButton");
        assertNotNull(host.find(host.app.getString(R.string.not_activated_dialog_text)));
        host.click(host.app.getString(R.string.confirm));
        // Approved meanwhile: the screen asks again when it comes back from the privacy statement
        approve();
        host.click("privacyStatementButton");
        assertTrue(host.current() instanceof WebViewActivity);
        host.back();
        host.click("privacyRadioButton");
        host.click("paymentGatewayButton");
        assertNotNull(host.find(host.app.getString(R.string.invoice_no_privacy)));
        assertTrue(store.paymentOrders.isEmpty());
        assertTrue(host.current() instanceof PayActivity);
        // The invoice data is gone when the screen comes back: no pay button
        driver.invoicingData = null;
        host.click("privacyStatementButton");
        host.back();
        assertFalse(host.screen(), host.screen().contains("#paymentGatewayButton"));
    }
}
