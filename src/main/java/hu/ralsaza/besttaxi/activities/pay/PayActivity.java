/*
 * Lets the user pick a credit package, pay for it through the payment gateway, and have the server
 * credit the account. onCreate binds the views, configures the gateway and a reusable order, and
 * sends four server requests; those requests are sent again on every resume. All responses arrive
 * in onRequestFinished, which fills the package spinner, the credit text and the invoice address
 * block, and sets the activation flag. The gateway button asks the server for a payment key for
 * the selected package, and the key response calls makeAction to start the gateway payment. When
 * the gateway reports that it has finished, a finalize request is sent, and its response updates
 * the shown credit.
 */
package hu.ralsaza.besttaxi.activities.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import hu.raltatro.paymentgateway.android.PMGWOrder;
import hu.raltatro.paymentgateway.android.PMGWPaymentController;
import hu.raltatro.paymentgateway.android.PMGWSettings;
import hu.raltatro.paymentgateway.android.PMGWTransaction;
import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.activities.core.WebViewActivity;
import hu.ralsaza.besttaxi.adapters.SpinnerAdapter;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.InvoiceAddress;
import hu.ralsaza.besttaxi.entities.PaymentPackage;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.fragments.InvoiceAddressOutFragment;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.UncheckableRadioButton;

import org.apache.commons.lang3.StringUtils;

/**
 * ISimpleDialogListener receives the dialog button callbacks, and IPMGWListener receives the
 * gateway's progress, failure, cancel and finish events for payments started in makeAction.
 */
public class PayActivity extends BaseActivity implements ISimpleDialogListener, PMGWPaymentController.IPMGWListener {

    /**
     * Request code given to the "not activated" dialog; the dialog button callbacks receive it.
     */
    protected static final int DIALOG_NOT_ACTIVE = 1111;
    /**
     * Token inside the account_credit_text resource that setCreditText replaces with the credit
     * number.
     */
    private static final String CREDIT_REPLACEMENT = "{{credit}}";
    private static final boolean autoCommit = true;
    private static final PMGWOrder.PMGWProvider provider = PMGWOrder.PMGWProvider.OTP;
    /**
     * language and currency are turned into gateway enums with valueOf in onCreate, so they must
     * match a PMGWLanguage or PMGWCurrency constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    private static final String language = "HU";
    private static final String currency = "HUF";
    private final static int REQUEST_CODE_PAYMENT = 1;
    /**
     * Both fragments are looked up by id in onCreate and filled by fillTexts from the invoice
     * response.
     */
    InvoiceAddressOutFragment addressFragment;
    InvoiceAddressOutFragment mailAddressFragment;

    private PMGWTransaction localTransaction;
    private PMGWOrder order;
    protected TextView payPackCredit;
    protected TextView payPriceText;
    protected TextView payGrossPriceText;
    protected TextView payCreditText;
    protected TextView invoiceTaxNumber;
    protected TextView invoiceMailAddressSame;
    protected TextView invoiceNoAddress;
    protected TextView invoiceNoMailAddress;
    protected LinearLayout invoicePost;
    protected LinearLayout invoiceAddressLayout;
    protected LinearLayout invoiceDataEditButton;
    protected LinearLayout paymentGatewayButton;
    protected UncheckableRadioButton privacyRadioButton;
    protected TextView privacyStatementButton;
    /**
     * Last payment key returned by the server; makeAction uses it as the gateway order id.
     */
    private String generatedKey;
    private Spinner packSpinner;
    /**
     * Set by the spinner listener and reset to null by each setUp; the payment path reads the
     * spinner directly instead of this field.
     */
    private PaymentPackage selectedPack;
    /**
     * The package the last payment key was asked for; makeAction charges this one.
     */
    private PaymentPackage keyPack;
    private PaymentType paymentType;
    /**
     * Starts empty, so the first setUp shows an empty spinner until the package list arrives.
     */
    private PaymentPackage[] packArray = new PaymentPackage[0];
    /**
     * A blank Account until the taxi account response replaces it; makeAction reads its phone and
     * id fields.
     */
    private Account account;
    /**
     * True only when the taxi account response holds an "activated" value equal to Boolean.TRUE. A
     * missing, null or false value leaves payment blocked behind the "not activated" dialog.
     */
    private boolean PAY_BUTTON_ENABLED = false;

    /**
     * Set by the invoice response; the taxi account response reads it to decide on showing the
     * gateway button.
     */
    private boolean invoiceDataOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Must follow setContentView so the views exist when PayActivity$$ViewInjector fills the
        // protected fields.
        ButterKnife.inject(this);

        // get invoice adress fragments
        addressFragment = (InvoiceAddressOutFragment) getSupportFragmentManager().findFragmentById(R.id.invoiceAddress);
        mailAddressFragment = (InvoiceAddressOutFragment) getSupportFragmentManager().findFragmentById(R.id.invoiceMailAddress);

        // set up pgw settings
        PMGWSettings pmgwSettings = PMGWSettings.getInstance();
        pmgwSettings.setPassword("YOUR_PGW_PASSWORD");
        pmgwSettings.setStoreName("YOUR_STORE_NAME");
        // PMGWSettings is a shared instance, so these settings apply to every controller created
        // later in makeAction.
        pmgwSettings.setWorkingMode(PMGWSettings.PMGWWorkingMode.Live);

        account = new Account();
        // The order is built once with its fixed fields here; makeAction overwrites the
        // per-payment fields on each call.
        order = new PMGWOrder();
        order.setCurrency(PMGWOrder.PMGWCurrency.valueOf(currency));
        order.setProvider(provider);
        order.setLanguage(PMGWOrder.PMGWLanguage.valueOf(language));
        order.setAutoCommit(autoCommit);
        // Gives the spinner an adapter and listener before any package list has arrived.
        setUp(packArray);

        // privacy statement button
        privacyStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = BestTaxiRequestUrlFactory.getInstance(PayActivity.this).getPrivacyUrl();
                Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.CONTENT_ARGS, url);
                intent.putExtra(WebViewActivity.TITLE_ARGS, getString(R.string.privacy_statement));
                startActivity(intent);
            }
        });

        // pay with payment gateway button
        paymentGatewayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is acted on only when OnClickHelper.occupy() returns true; otherwise
                // it is ignored.
                if (OnClickHelper.occupy()) {
                    // Activation is checked before privacy consent, so an inactive account sees
                    // the dialog even if consent is ticked. The key request is sent only when both
                    // checks pass.
                    if (!PAY_BUTTON_ENABLED) {
                        SimpleDialogFragment
                                .createBuilder(PayActivity.this, getSupportFragmentManager())
                                .setRequestCode(DIALOG_NOT_ACTIVE)
                                .setMessage(R.string.not_activated_dialog_text)
                                .setPositiveButtonText(R.string.confirm)
                                .show();
                    } else if (privacyRadioButton.isChecked()) {
                        paymentType = PaymentType.PAYMENTGATEWAY;
                        sendPaymentGeneratedKeyPgwtRequest();
                    } else {
                        Crouton.showText(PayActivity.this, getString(R.string.invoice_no_privacy), Style.ALERT);
                    }
                }
            }
        });

        invoiceDataEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickHelper.occupy()) {
                    // The edit screen is started without a request code; the invoice data is
                    // reloaded when onResume sends the requests again.
                    Intent intent = new Intent(PayActivity.this, InvoiceEditActivity.class);
                    PayActivity.this.startActivity(intent);
                }
            }
        });

        // send requests
        sendRequests();
    }

    /**
     * This reads the spinner's selection when the request is sent. makeAction charges this same
     * package, even if a package list response has reset the spinner meanwhile.
     */
    public void sendPaymentGeneratedKeyPgwtRequest() {
        PaymentPackage selectedPackage = (PaymentPackage) packSpinner.getSelectedItem();
        // Remembered so the key response charges the package the key was asked for.
        keyPack = selectedPackage;
        BestTaxiRequestHandlerUtil
                .executeRequest(
                        BestTaxiRequestFactory
                                .getRequestFactory(this)
                                .getPaymentGeneratedKeyPgwtRequest(selectedPackage),
                        this,
                        BestTaxiRequestType.GET_PAYMENT_KEY_PGWT);
    }

    /**
     * Same request pattern as the gateway variant, but it does not set keyPack.
     */
    public void sendPaymentGeneratedKeyPaypalRequest() {
        PaymentPackage selectedPackage = (PaymentPackage) packSpinner.getSelectedItem();
        BestTaxiRequestHandlerUtil
                .executeRequest(
                        BestTaxiRequestFactory
                                .getRequestFactory(this)
                                .getPaymentGeneratedKeyPaypalRequest(selectedPackage),
                        this,
                        BestTaxiRequestType.GET_PAYMENT_KEY_PAYPAL);
    }

    /**
     * Worked example: with credit 150, every {{credit}} in the template becomes 150, and a space
     * and the R.string.credit text are appended.
     */
    public void setCreditText(Integer credit) {
        String text = getString(R.string.account_credit_text);
        payCreditText.setText(text.replace(CREDIT_REPLACEMENT, credit.toString()) + " " + getString(R.string.credit));
    }

    /**
     * Called from the key response. It creates a fresh controller with this activity as listener,
     * fills the per-payment order fields and starts the payment; the outcome comes back through
     * the PMGW callbacks below.
     */
    public void makeAction(String key) {
        PMGWPaymentController controller = new PMGWPaymentController(this);
        controller.setListener(this);
        PaymentPackage selectedPackage = keyPack;
        // The charged amount is the gross price of keyPack, not the net price shown on the first
        // price line.
        Integer gross = selectedPackage.getGrossPrice();
        order.setMppPhoneNumber(account.getPhoneCountryCode() + account.getPhoneNumberEnding());
        order.setAmount(gross.intValue());
        // The server's generated key becomes the order id, which ties the gateway transaction to
        // the server's payment record.
        order.setOrderId(key);
        order.setUserId(account.getId().toString());
        order.setOtpCard(PMGWOrder.PMGWOtpCard.None);
        controller.startPayment(order);
    }

    /**
     * Rebuilds the adapter on every call. The listener captures this same array, so a spinner
     * position always indexes the list the adapter shows.
     */
    private void setUp(final PaymentPackage[] packArray) {
        packSpinner = (Spinner) findViewById(R.id.payPackSpinner);
        SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_custom, packArray);
        adapter.setDropDownViewResource(R.layout.spinner_custom);
        packSpinner.setAdapter(adapter);
        // Cleared because the previous choice may not exist in the new list.
        selectedPack = null;
        packSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPack = packArray[position];
                // Example: credit 100, price 1000, gross 1270 and currency HUF give "100 " plus
                // the credit label, the net label plus " 1000 HUF", and the gross label plus "
                // 1270 HUF".
                payPackCredit.setText(selectedPack.getCredit().toString() + " " + getString(R.string.credit));
                payPriceText.setText(getString(R.string.net) + " " + selectedPack.getPrice().toString() + " " + selectedPack.getCurrency());
                payGrossPriceText.setText(getString(R.string.gross) + " " + selectedPack.getGrossPrice().toString() + " " + selectedPack.getCurrency());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    @Override
    public void PMGWInitializationFinishedWithTransactionID(String transactionID) {
    }

    @Override
    public void PMGWDidFailWithError(PMGWTransaction transaction) {
        new AlertDialog.Builder(this)
                .setMessage("Error: " + transaction.toString())
                .setCancelable(true)
                .setNegativeButton("OK", null).show();
    }

    @Override
    public void PMGWProcessDidFinishedWithTransaction(PMGWTransaction transaction) {
        BestTaxiRequestHandlerUtil
                .executeRequest(
                        BestTaxiRequestFactory
                                .getRequestFactory(this)
                                .getPaymentFinalizePgwtRequest(transaction.getTransactionId()),
                        this,
                        BestTaxiRequestType.PAYMENT_FINALIZE_PGWT);
    }

    @Override
    public void PMGWProcessTerminatedByUser() {
        new AlertDialog.Builder(this)
                .setMessage("A fizetés visszavonva")
                .setCancelable(true)
                .setNegativeButton("OK", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendRequests();
    }

    /**
     * The four requests are independent, and each response is handled on its own in
     * onRequestFinished, so no case may assume another response has already arrived.
     */
    private void sendRequests() {
        // send payment packages
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getPaymentPackagesRequest(), this, BestTaxiRequestType.GET_PAYMENT_PACKAGES);

        // send get invoice request
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getInvoiceGetRequest(), this, BestTaxiRequestType.INVOICEGET);

        // send account get request to get credit
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getAccountCreditRequest(), this, BestTaxiRequestType.GET_ACCOUNT_CREDIT);

        // send taxi account request
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this).getTaxiAccountRequest(), this, BestTaxiRequestType.GETTAXIACCOUNT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType bestTaxiRequestType, JsonObject jsonObject) {
        super.onRequestFinished(bestTaxiRequestType, jsonObject);
        // A missing "saved" key counts as false, so key and finalize responses without it take
        // their error branch.
        boolean saved = jsonObject.get("saved") == null ? false : jsonObject.get("saved").getAsBoolean();
        // A new Gson is built for each response; its date pattern applies to any Date fields it
        // parses, which here means the package list.
        Gson gson = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();
        switch (bestTaxiRequestType) {
            case GET_PAYMENT_KEY_PGWT:
                if (saved) {
                    // The key is read from paymentOrder.generatedKey, and the payment starts as
                    // soon as it arrives.
                    generatedKey = jsonObject.get("paymentOrder").getAsJsonObject().get("generatedKey").getAsString();
                    makeAction(generatedKey);
                } else {
                    ToastHelper.showToast(R.string.error_while_getting_pay_key, this);
                }
                break;
            case GET_PAYMENT_PACKAGES:
                // Replacing the list rebuilds the spinner, which also happens on every resume.
                packArray = gson.fromJson(jsonObject.get("paymentPackageList").getAsJsonArray(), PaymentPackage[].class);
                setUp(packArray);
                break;
            case GETTAXIACCOUNT:
                JsonObject taxiAccountObject = JsonHelper.getJsonObject(jsonObject, "taxiAccount");
                TaxiAccount taxiAccount = TaxiAccount.fromJson(taxiAccountObject);
                if (taxiAccount != null) {
                    account = taxiAccount.getAccount();
                    // The activation flag is read only when a taxi account was parsed; otherwise
                    // payment stays blocked.
                    PAY_BUTTON_ENABLED = Boolean.TRUE.equals(JsonHelper.getBooleanObject(taxiAccountObject, "activated"));
                } else {
                    PAY_BUTTON_ENABLED = false;
                }
                // The gateway button is made visible if invoice data was already accepted; the
                // INVOICEGET response shows it too, whichever of the two is handled first.
                if (invoiceDataOk) {
                    paymentGatewayButton.setVisibility(View.VISIBLE);
                }
                break;
            case PAYMENT_FINALIZE_PGWT:
                if (saved) {
                    ToastHelper.showToast("A krediteket jóváírtuk", this);
                    setCreditText(jsonObject.get("credit").getAsInt());
                } else {
                    ToastHelper.showToast("Valami hiba történt a jóváíráskor", this);
                }
                break;
            case GET_ACCOUNT_CREDIT:
                JsonElement credit = jsonObject.get("credit");
                // A missing credit value is shown as 0.
                setCreditText(credit != null ? credit.getAsInt() : 0);
                break;
            case INVOICEGET:
                JsonObject invoicingDataObject = JsonHelper.getJsonObject(jsonObject, "invoicingData");
                // A present, non-null invoicingData shows the addresses and the gateway button,
                // and hides the edit button and the no-address texts; otherwise the opposite. This
                // visibility ignores activation, so an inactive account still sees the button and
                // gets the dialog on click.
                if (invoicingDataObject != null && !invoicingDataObject.isJsonNull()) {
                    fillTexts(invoicingDataObject);
                    this.invoiceDataOk = true;
                    paymentGatewayButton.setVisibility(View.VISIBLE);
                    invoiceDataEditButton.setVisibility(View.GONE);
                    invoiceNoAddress.setVisibility(View.GONE);
                    invoiceNoMailAddress.setVisibility(View.GONE);
                    invoiceAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    this.invoiceDataOk = false;
                    paymentGatewayButton.setVisibility(View.GONE);
                    invoiceDataEditButton.setVisibility(View.VISIBLE);
                    invoiceNoAddress.setVisibility(View.VISIBLE);
                    invoiceNoMailAddress.setVisibility(View.VISIBLE);
                    invoiceAddressLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a billing address and a mailing address from the plain keys and the keys with the
     * "Mail" suffix, and passes each to its fragment.
     */
    private void fillTexts(JsonObject jsonObject) {
        this.invoiceTaxNumber.setText(JsonHelper.getString(jsonObject, "taxNumber"));
        InvoiceAddress addr = new InvoiceAddress();
        addr.setZip(JsonHelper.getString(jsonObject, "zip"));
        addr.setName(JsonHelper.getString(jsonObject, "name"));
        addr.setCity(JsonHelper.getString(jsonObject, "city"));
        addr.setAddress(JsonHelper.getString(jsonObject, "address"));

        InvoiceAddress addrMail = new InvoiceAddress();
        addrMail.setZip(JsonHelper.getString(jsonObject, "zipMail"));
        addrMail.setName(JsonHelper.getString(jsonObject, "nameMail"));
        addrMail.setCity(JsonHelper.getString(jsonObject, "cityMail"));
        addrMail.setAddress(JsonHelper.getString(jsonObject, "addressMail"));

        this.addressFragment.setInvoiceAddress(addr);
        this.mailAddressFragment.setInvoiceAddress(addrMail);

        // When both addresses match, the separate postal block is hidden and the "same address"
        // text is shown instead.
        if (addr.isSame(addrMail)) {
            invoicePost.setVisibility(View.GONE);
            invoiceMailAddressSame.setVisibility(View.VISIBLE);

        } else {

            invoicePost.setVisibility(View.VISIBLE);
            invoiceMailAddressSame.setVisibility(View.GONE);
        }

        String taxNumber = JsonHelper.getString(jsonObject, "taxNumber");
        // StringUtils.isEmpty is true for both null and "", so a missing tax number hides the
        // field that was filled on the first line of this method.
        if (!StringUtils.isEmpty(taxNumber)) {
            invoiceTaxNumber.setVisibility(View.VISIBLE);
            invoiceTaxNumber.setText(taxNumber);
        } else {
            invoiceTaxNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Records which path the last payment started on; only PAYMENTGATEWAY is assigned in this
     * class.
     */
    private enum PaymentType {
        PAYPAL,
        PAYMENTGATEWAY,
    }
}
