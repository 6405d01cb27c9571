/*
 * Holds the parameters of one payment order and carries them to the payment activity as a
 * Parcelable Intent extra. The default constructor sets provider None, currency HUF, language HU
 * and OTP card None. writeToParcel and readFromParcel must handle the fields in exactly the same
 * order. Enums travel by name, and an empty or unknown name reads back as None.
 */
package hu.raltatro.paymentgateway.android;

import android.os.Parcel;
import android.os.Parcelable;

public class PMGWOrder implements Parcelable {

    private PMGWProvider provider;
    /**
     * Whole units as an int; the activity sends it only when positive.
     */
    private int amount;
    private String orderId;
    private String userId;
    private PMGWCurrency currency;
    private PMGWLanguage language;
    private String mppPhoneNumber;
    /**
     * Not set in the constructor, so it starts false.
     */
    private boolean autoCommit;

    private PMGWOtpCard otpCard;

    /**
     * Set only by readFromParcel within this class; extra1 to extra3 feed the encrypted OTP2 Extra
     * field.
     */
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;

    public PMGWOrder() {
        provider = PMGWProvider.None;
        amount = 0;
        orderId = null;
        userId = null;
        currency = PMGWCurrency.HUF;
        language = PMGWLanguage.HU;
        mppPhoneNumber = null;

        otpCard = PMGWOtpCard.None;

        extra1 = null;
        extra2 = null;
        extra3 = null;
        extra4 = null;
    }

    /**
     * Applies the defaults first, then overwrites every field from the parcel.
     */
    public PMGWOrder(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    public PMGWOrder.PMGWProvider getProvider() {
        return provider;
    }

    public void setProvider(PMGWOrder.PMGWProvider provider) {
        this.provider = provider;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PMGWOrder.PMGWCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(PMGWOrder.PMGWCurrency currency) {
        this.currency = currency;
    }

    public PMGWOrder.PMGWLanguage getLanguage() {
        return language;
    }

    public void setLanguage(PMGWOrder.PMGWLanguage language) {
        this.language = language;
    }

    public String getMppPhoneNumber() {
        return mppPhoneNumber;
    }

    public void setMppPhoneNumber(String mppPhoneNumber) {
        this.mppPhoneNumber = mppPhoneNumber;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public PMGWOrder.PMGWOtpCard getOtpCard() {
        return otpCard;
    }

    public void setOtpCard(PMGWOrder.PMGWOtpCard otpCard) {
        this.otpCard = otpCard;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null enum is written as "", which reads back as None; a null currency, for example,
        // returns as None rather than HUF.
        out.writeString(provider == null ? "" : provider.name());
        out.writeInt(amount);
        out.writeString(orderId);
        out.writeString(userId);
        out.writeString(currency == null ? "" : currency.name());
        out.writeString(language == null ? "" : language.name());
        out.writeString(mppPhoneNumber);
        // The boolean travels as an int, 1 or 0; any nonzero value reads back as true.
        out.writeInt(autoCommit ? 1 : 0);
        out.writeString(otpCard == null ? "" : otpCard.name());
        out.writeString(extra1);
        out.writeString(extra2);
        out.writeString(extra3);
        out.writeString(extra4);
    }

    /**
     * Must read the same fields in the same order as writeToParcel; any mismatch shifts every
     * later field.
     */
    public void readFromParcel(Parcel in) {
        try {
            // valueOf throws IllegalArgumentException for "" or an unknown name, and that maps to
            // None.
            this.provider = PMGWProvider.valueOf(in.readString());
        } catch(IllegalArgumentException ex) {
            this.provider = PMGWProvider.None;
        }
        this.amount = in.readInt();
        this.orderId = in.readString();
        this.userId = in.readString();
        try {
            this.currency = PMGWCurrency.valueOf(in.readString());
        } catch(IllegalArgumentException ex) {
            this.currency = PMGWCurrency.None;
        }
        try {
            this.language = PMGWLanguage.valueOf(in.readString());
        } catch(IllegalArgumentException ex) {
            this.language = PMGWLanguage.None;
        }
        this.mppPhoneNumber = in.readString();
        this.autoCommit = in.readInt() != 0;

        try {
            this.otpCard = PMGWOtpCard.valueOf(in.readString());
        } catch(IllegalArgumentException ex) {
            this.otpCard = PMGWOtpCard.None;
        }

        this.extra1 = in.readString();
        this.extra2 = in.readString();
        this.extra3 = in.readString();
        this.extra4 = in.readString();
    }

    /**
     * Android rebuilds a Parcelable through the static field named CREATOR, for example when the
     * activity reads the "TheOrder" extra.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return build(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return buildArray(size);
        }

        public PMGWOrder build(Parcel source) {
            return new PMGWOrder(source);
        }

        public PMGWOrder[] buildArray(int size) {
            return new PMGWOrder[size];
        }
    };

    /**
     * None sends no ProviderName. MPP, MPP2, OTP and OTP2 add provider-specific fields in the Init
     * request, and OTP2 also hides the WebView.
     */
    public enum PMGWProvider {
        None,
        Abaqoos,
        CIB,
        Escalion,
        KHB,
        MPP,
        MPP2,
        OTP,
        OTP2,
        PayPal,
        SMS,
        PayU,
        UniCredit,
        QPAY,
        FHB,
        PayUMobile,
        Barion
    }

    /**
     * None leaves Currency out of the Init request.
     */
    public enum PMGWCurrency {
        None,
        HUF,
        EUR,
        USD
    }

    public enum PMGWLanguage {
        None,
        HU,
        DE,
        EN
    }

    /**
     * The order after None matches pocket ids "01" to "09" in the activity's switch.
     */
    public enum PMGWOtpCard {
        None,
        NormalFood,
        WarmFood,
        School,
        Culture,
        Gift,
        Internet,
        SZEPHospitality,
        SZEPSpareTime,
        SZEPQuarters
    }
}
