/*
 * Models a taxi's account state: credits, position and distance, favourite and incognito flags,
 * position status, and nested account and car objects. fromJson builds an instance from a flat
 * JSON object and fromJsonProfile from one wrapped under a taxiAccount key, both through
 * JsonHelper. The object can be handed between Android components as a Parcelable, where
 * writeToParcel and readFromParcel must keep the same field order. Null values only partly survive
 * parcelling: id, the date and the nested objects keep null, but null numbers come back as 0 and
 * null flags as false.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.util.JsonHelper;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class TaxiAccount implements Parcelable {


    @Expose
    private Long id;
    @Expose
    private Integer credits;
    @Expose
    private Float lat;
    @Expose
    private Float lon;
    @Expose
    private Float distance;
    @Expose
    private Boolean isFavorite;
    @Expose
    private Boolean incognito;
    private Date positionLastUpdated;
    @Expose
    private Boolean hasPos;
    @Expose
    private Boolean posWorking;
    /**
     * Neither parcelled nor read by the JSON factories in this class, so only the long constructor
     * or the setter gives it a value.
     */
    private Long accountId;
    @Expose
    private Account account;
    @Expose
    private Car car;


    public TaxiAccount(Long id) {

        this.id = id;
    }

    /**
     * Leaves incognito, account and car null until they are set.
     */
    public TaxiAccount(Long id, Integer credits, Float lat, Float lon, Float distance,
                       Boolean isFavorite, Date positionLastUpdated, Boolean hasPos,
                       Boolean posWorking, Long accountId) {

        this.id = id;
        this.credits = credits;
        this.lat = lat;
        this.lon = lon;
        this.distance = distance;
        this.isFavorite = isFavorite;
        this.positionLastUpdated = positionLastUpdated;
        this.hasPos = hasPos;
        this.posWorking = posWorking;
        this.accountId = accountId;
    }


    public TaxiAccount(Parcel in) {

        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public TaxiAccount createFromParcel(Parcel in) {

            return new TaxiAccount(in);
        }

        @Override
        public TaxiAccount[] newArray(int size) {

            return new TaxiAccount[size];
        }
    };

    /**
     * equals calls this on the other object so that a subclass can refuse equality and keep equals
     * symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof TaxiAccount;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TaxiAccount)) {
            return false;
        }
        TaxiAccount other = (TaxiAccount) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Null-safe comparison of each field. The Float fields use Float.equals, which compares
        // bit patterns, so 0.0f and -0.0f differ and NaN equals NaN.
        return (getId() == null ? other.getId() == null : getId().equals(other.getId()))
                && (getCredits() == null ? other.getCredits() == null : getCredits().equals(other.getCredits()))
                && (getLat() == null ? other.getLat() == null : getLat().equals(other.getLat()))
                && (getLon() == null ? other.getLon() == null : getLon().equals(other.getLon()))
                && (getDistance() == null ? other.getDistance() == null : getDistance().equals(other.getDistance()))
                && (getIsFavorite() == null ? other.getIsFavorite() == null : getIsFavorite().equals(other.getIsFavorite()))
                && (getIncognito() == null ? other.getIncognito() == null : getIncognito().equals(other.getIncognito()))
                && (getPositionLastUpdated() == null ? other.getPositionLastUpdated() == null
                        : getPositionLastUpdated().equals(other.getPositionLastUpdated()))
                && (getHasPos() == null ? other.getHasPos() == null : getHasPos().equals(other.getHasPos()))
                && (getPosWorking() == null ? other.getPosWorking() == null : getPosWorking().equals(other.getPosWorking()))
                && (getAccountId() == null ? other.getAccountId() == null : getAccountId().equals(other.getAccountId()))
                && (getAccount() == null ? other.getAccount() == null : getAccount().equals(other.getAccount()))
                && (getCar() == null ? other.getCar() == null : getCar().equals(other.getCar()));
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each of the thirteen fields with multiplier 59, a null adding
        // 0; it must cover the same fields as equals so that equal objects hash alike.
        int result = 1;
        result = result * 59 + (getId() == null ? 0 : getId().hashCode());
        result = result * 59 + (getCredits() == null ? 0 : getCredits().hashCode());
        result = result * 59 + (getLat() == null ? 0 : getLat().hashCode());
        result = result * 59 + (getLon() == null ? 0 : getLon().hashCode());
        result = result * 59 + (getDistance() == null ? 0 : getDistance().hashCode());
        result = result * 59 + (getIsFavorite() == null ? 0 : getIsFavorite().hashCode());
        result = result * 59 + (getIncognito() == null ? 0 : getIncognito().hashCode());
        result = result * 59 + (getPositionLastUpdated() == null ? 0 : getPositionLastUpdated().hashCode());
        result = result * 59 + (getHasPos() == null ? 0 : getHasPos().hashCode());
        result = result * 59 + (getPosWorking() == null ? 0 : getPosWorking().hashCode());
        result = result * 59 + (getAccountId() == null ? 0 : getAccountId().hashCode());
        result = result * 59 + (getAccount() == null ? 0 : getAccount().hashCode());
        result = result * 59 + (getCar() == null ? 0 : getCar().hashCode());
        return result;
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeLong needs a primitive, so a null id becomes -1 and is mapped back to null on
        // reading; a real id of -1 would also return as null.
        out.writeLong(this.id == null ? -1 : this.id);
        // credits, lat, lon and distance have no null marker: a null is written as 0 and read back
        // as 0 rather than null.
        out.writeInt(this.credits == null ? 0 : this.credits);
        out.writeFloat(this.lat == null ? 0 : this.lat);
        out.writeFloat(this.lon == null ? 0 : this.lon);
        out.writeFloat(this.distance == null ? 0 : this.distance);
        // Null and false are both written as byte 0, so a null flag arrives as false.
        out.writeByte((byte) (this.isFavorite == null ? 0 : this.isFavorite ? 1 : 0));
        // The date travels as a Serializable, and a null date is read back as null.
        out.writeSerializable(this.positionLastUpdated);
        // Nested objects are written with the caller's flags, and readFromParcel must read them in
        // this same sequence with matching class loaders.
        out.writeParcelable(this.account, flags);
        out.writeParcelable(this.account, flags);
        out.writeParcelable(this.car, flags);
        // These three flags come after the nested objects, so their position depends on everything
        // written before them.
        out.writeByte((byte) (this.hasPos == null ? 0 : this.hasPos ? 1 : 0));
        out.writeByte((byte) (this.posWorking == null ? 0 : this.posWorking ? 1 : 0));
        out.writeByte((byte) (this.incognito == null ? 0 : this.incognito ? 1 : 0));

    }

    private void readFromParcel(Parcel in) {
        // Mirrors writeToParcel step by step; reading in any other order would shift every later
        // value.
        id = in.readLong();
        id = id == -1 ? null : id;
        credits = in.readInt();
        lat = in.readFloat();
        lon = in.readFloat();
        distance = in.readFloat();
        isFavorite = in.readByte() != 0;
        // readSerializable returns Serializable, so the cast relies on writeToParcel having
        // written a Date or null here.
        positionLastUpdated = (Date) in.readSerializable();
        // The class loader lets the Parcel find Account's CREATOR when it rebuilds the nested
        // object.
        account = in.readParcelable(Account.class.getClassLoader());
        account = in.readParcelable(Account.class.getClassLoader());
        car = in.readParcelable(Car.class.getClassLoader());
        hasPos = in.readByte() != 0;
        posWorking = in.readByte() != 0;
        incognito = in.readByte() != 0;
    }

    /**
     * Expects the taxi data to sit under a taxiAccount key. Gson's get returns null for a missing
     * key, so getAsJsonObject then throws NullPointerException, and a value that is not an object
     * throws IllegalStateException.
     */
    public static TaxiAccount fromJsonProfile(JsonObject jsonObject) {

        TaxiAccount taxiAccount = new TaxiAccount();
        JsonObject taxiAccountJsonObject = jsonObject.get("taxiAccount").getAsJsonObject();
        taxiAccount.setId(JsonHelper.getLong(taxiAccountJsonObject, "id"));
        taxiAccount.setLat(JsonHelper.getFloat(taxiAccountJsonObject, "lat"));
        taxiAccount.setLon(JsonHelper.getFloat(taxiAccountJsonObject, "lon"));
        taxiAccount.setDistance(JsonHelper.getFloat(taxiAccountJsonObject, "distance"));
        taxiAccount.setPositionLastUpdated(JsonHelper.getDate(taxiAccountJsonObject, "positionLastUpdated"));
        taxiAccount.setIsFavorite(JsonHelper.getBoolean(taxiAccountJsonObject, "isFavorite"));
        taxiAccount.setHasPos(JsonHelper.getBooleanObject(taxiAccountJsonObject, "hasPos"));
        taxiAccount.setPosWorking(JsonHelper.getBooleanObject(taxiAccountJsonObject, "posWorking"));
        taxiAccount.setIncognito(JsonHelper.getBoolean(taxiAccountJsonObject, "incognito"));
        // account and car are parsed only when JsonHelper reports the key as present and not null;
        // otherwise they stay null.
        if (JsonHelper.isNotNull(jsonObject.get("taxiAccount").getAsJsonObject(), "account")) {
            taxiAccount.setAccount(Account.fromJson(jsonObject.get("taxiAccount").getAsJsonObject(), "account"));
        }
        if (JsonHelper.isNotNull(jsonObject.get("taxiAccount").getAsJsonObject(), "car")) {
            taxiAccount.setCar(Car.fromJson(jsonObject.get("taxiAccount").getAsJsonObject(), "car"));
        }
        return taxiAccount;

    }

    /**
     * Applies the same mapping as fromJsonProfile to the given object directly, for JSON where the
     * taxi fields sit at the top level; credits and accountId are not read and remain null.
     */
    public static TaxiAccount fromJson(JsonObject jsonObject) {

        TaxiAccount taxiAccount = new TaxiAccount();
        taxiAccount.setId(JsonHelper.getLong(jsonObject, "id"));
        taxiAccount.setLat(JsonHelper.getFloat(jsonObject, "lat"));
        taxiAccount.setLon(JsonHelper.getFloat(jsonObject, "lon"));
        taxiAccount.setDistance(JsonHelper.getFloat(jsonObject, "distance"));
        taxiAccount.setPositionLastUpdated(JsonHelper.getDate(jsonObject, "positionLastUpdated"));
        taxiAccount.setIsFavorite(JsonHelper.getBoolean(jsonObject, "isFavorite"));
        taxiAccount.setHasPos(JsonHelper.getBooleanObject(jsonObject, "hasPos"));
        taxiAccount.setPosWorking(JsonHelper.getBooleanObject(jsonObject, "posWorking"));
        taxiAccount.setIncognito(JsonHelper.getBoolean(jsonObject, "incognito"));
        if (JsonHelper.isNotNull(jsonObject, "account")) {
            taxiAccount.setAccount(Account.fromJson(jsonObject, "account"));
        }
        if (JsonHelper.isNotNull(jsonObject, "car")) {
            taxiAccount.setCar(Car.fromJson(jsonObject, "car"));
        }
        return taxiAccount;
    }

}
