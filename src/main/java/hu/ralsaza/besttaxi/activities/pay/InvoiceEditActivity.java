/*
 * Edits the user's invoicing details: a billing address, an optional separate mailing address, a
 * tax number, a signer name, a phone number and a memo. onCreate binds the views, wires the
 * same-address toggle and the save button, and sends an INVOICEGET request. Its reply arrives in
 * onRequestFinished, which stores the record id and fills the form through fillTexts. Saving
 * validates the address fragments, builds a JSON body in createJsonFromInvoiceData that carries
 * that id, and sends INVOICESAVE; the reply is reported as a toast. The save button is hidden
 * while the soft keyboard is shown.
 */
package hu.ralsaza.besttaxi.activities.pay;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.core.BaseActivity;
import hu.ralsaza.besttaxi.entities.InvoiceAddress;
import hu.ralsaza.besttaxi.fragments.AddressInputFragment;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestFactory;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestHandlerUtil;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestType;
import hu.ralsaza.besttaxi.util.JsonHelper;
import hu.ralsaza.besttaxi.util.ToastHelper;
import hu.ralsaza.besttaxi.widgets.FrameLayoutSoftKeyboardDetect;
import hu.ralsaza.besttaxi.widgets.UncheckableRadioButton;

public class InvoiceEditActivity extends BaseActivity implements
        FrameLayoutSoftKeyboardDetect.OnSoftInputShownListener {

    protected UncheckableRadioButton mailAddressSameCheckbox;
    protected LinearLayout invoiceMailAddressLayout;
    protected LinearLayout invoiceSaveButton;
    protected EditText invoiceTaxNumber;
    protected EditText invoiceSignerName;
    protected EditText invoicePhoneNumber;
    protected EditText invoiceMemo;

    /**
     * Server-side id of the loaded invoicing record. It stays null until an INVOICEGET reply with
     * data arrives, and it is written into the "id" property on every save.
     */
    protected Long id = null;

    AddressInputFragment addressFragment;
    AddressInputFragment mailAddressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_invoice_input);
        ButterKnife.inject(this);
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addressFragment = (AddressInputFragment) getSupportFragmentManager().findFragmentById(
                R.id.invoiceAddress);
        mailAddressFragment = (AddressInputFragment) getSupportFragmentManager().findFragmentById(
                R.id.invoiceMailAddress);

        // Matches the mail section to the radio button's starting state, because the listener
        // below only reacts to later changes. Checked means the mail address equals the billing
        // address, so the mail section is hidden.
        if (!mailAddressSameCheckbox.isChecked()) {
            invoiceMailAddressLayout.setVisibility(View.VISIBLE);
        } else {
            invoiceMailAddressLayout.setVisibility(View.GONE);
        }

        mailAddressSameCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (!isChecked) {
                            invoiceMailAddressLayout.setVisibility(View.VISIBLE);
                        } else {
                            invoiceMailAddressLayout.setVisibility(View.GONE);
                        }
                    }
                });

        invoiceSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveInvoiceData();
            }
        });
        // Loads existing data asynchronously; the reply comes back through onRequestFinished with
        // type INVOICEGET.
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this)
                .getInvoiceGetRequest(), this, BestTaxiRequestType.INVOICEGET);
    }

    /**
     * Stops at the first failed check and shows an alert crouton; nothing is sent until both
     * checks pass.
     */
    private void saveInvoiceData() {
        if (!addressFragment.isValid()) {
            Crouton.showText(this, R.string.invoiceAddressNotValid, Style.ALERT);
            return;
        }
        // The mail address fragment is validated only when it is in use, that is, when the radio
        // button is unchecked.
        if (!mailAddressSameCheckbox.isChecked() && !mailAddressFragment.isValid()) {
            Crouton.showText(this, R.string.invoiceMailAddressNotValid, Style.ALERT);
            return;
        }
        JsonObject invoiceJson = createJsonFromInvoiceData();
        BestTaxiRequestHandlerUtil.executeRequest(BestTaxiRequestFactory.getRequestFactory(this)
                .getInvoiceSaveRequest(invoiceJson), this, BestTaxiRequestType.INVOICESAVE);
    }

    /**
     * Billing fields go under name, zip, city and address; the mailing fields use the same names
     * with a "Mail" suffix. The four text fields are trimmed, so "  12345 " is sent as "12345".
     */
    private JsonObject createJsonFromInvoiceData() {
        InvoiceAddress invoiceAddress = addressFragment.getInvoiceAddress();
        InvoiceAddress invoiceMailAddress = mailAddressFragment.getInvoiceAddress();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", invoiceAddress.getName());
        jsonObject.addProperty("zip", invoiceAddress.getZip());
        jsonObject.addProperty("city", invoiceAddress.getCity());
        jsonObject.addProperty("address", invoiceAddress.getAddress());
        // When the addresses are marked the same, the billing values are copied into the mail
        // keys. The mail fragment, though read above, is then ignored.
        if (mailAddressSameCheckbox.isChecked()) {
            jsonObject.addProperty("nameMail", invoiceAddress.getName());
            jsonObject.addProperty("zipMail", invoiceAddress.getZip());
            jsonObject.addProperty("cityMail", invoiceAddress.getCity());
            jsonObject.addProperty("addressMail", invoiceAddress.getAddress());
        } else {
            jsonObject.addProperty("nameMail", invoiceMailAddress.getName());
            jsonObject.addProperty("zipMail", invoiceMailAddress.getZip());
            jsonObject.addProperty("cityMail", invoiceMailAddress.getCity());
            jsonObject.addProperty("addressMail", invoiceMailAddress.getAddress());
        }
        jsonObject.addProperty("taxNumber", invoiceTaxNumber.getText().toString().trim());
        jsonObject.addProperty("signerName", invoiceSignerName.getText().toString().trim());
        jsonObject.addProperty("phone", invoicePhoneNumber.getText().toString().trim());
        jsonObject.addProperty("memo", invoiceMemo.getText().toString().trim());
        // The id is null until the load has finished, so a save made before then carries no record
        // id.
        jsonObject.addProperty("id", id);
        return jsonObject;
    }

    /**
     * Reverses createJsonFromInvoiceData, reading the same keys into the text fields and the two
     * address fragments.
     */
    private void fillTexts(JsonObject jsonObject) {
        invoiceTaxNumber.setText(JsonHelper.getString(jsonObject, "taxNumber"));
        invoiceSignerName.setText(JsonHelper.getString(jsonObject, "signerName"));
        invoicePhoneNumber.setText(JsonHelper.getString(jsonObject, "phone"));
        invoiceMemo.setText(JsonHelper.getString(jsonObject, "memo"));
        InvoiceAddress address = new InvoiceAddress();
        address.setZip(JsonHelper.getString(jsonObject, "zip"));
        address.setName(JsonHelper.getString(jsonObject, "name"));
        address.setCity(JsonHelper.getString(jsonObject, "city"));
        address.setAddress(JsonHelper.getString(jsonObject, "address"));
        InvoiceAddress mailAddress = new InvoiceAddress();
        mailAddress.setZip(JsonHelper.getString(jsonObject, "zipMail"));
        mailAddress.setName(JsonHelper.getString(jsonObject, "nameMail"));
        mailAddress.setCity(JsonHelper.getString(jsonObject, "cityMail"));
        mailAddress.setAddress(JsonHelper.getString(jsonObject, "addressMail"));
        addressFragment.setInvoiceAddress(address);
        mailAddressFragment.setInvoiceAddress(mailAddress);
        // Derives the radio state from the loaded data. Changing the checked state fires the
        // listener set in onCreate, which shows or hides the mail section to match.
        if (address.isSame(mailAddress)) {
            mailAddressSameCheckbox.setChecked(true);
        } else {
            mailAddressSameCheckbox.setChecked(false);
        }
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        if (isShowing) {
            invoiceSaveButton.setVisibility(View.GONE);
        } else {
            invoiceSaveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFinished(BestTaxiRequestType type, JsonObject result) {
        // The two type checks are independent, and a null result is ignored for both. A save reply
        // is judged only by its "saved" flag: true shows the saved toast, false the error toast.
        if (BestTaxiRequestType.INVOICESAVE.equals(type) && result != null) {
            if (result.get("saved").getAsBoolean()) {
                ToastHelper.showToast(R.string.saved, this);
            } else {
                ToastHelper.showToast(R.string.error_occured, this);
            }
        }
        // The record sits under "invoicingData". When it is absent or JSON null, the form keeps
        // its empty fields and id stays null.
        if (BestTaxiRequestType.INVOICEGET.equals(type) && result != null) {
            JsonObject invoiceData = JsonHelper.getJsonObject(result, "invoicingData");
            if (invoiceData != null && !invoiceData.isJsonNull()) {
                // The id is stored before filling the form, so a later save sends it back under
                // "id".
                id = JsonHelper.getLong(invoiceData, "id");
                fillTexts(invoiceData);
            }
        }
    }
}
