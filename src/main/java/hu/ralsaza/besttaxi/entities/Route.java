/*
 * Route models a taxi order that is built from a Gson JsonObject by fromJson and passed between
 * Android components as a Parcelable, with Lombok generating accessors, equals, hashCode and
 * toString. writeToParcel and readFromParcel must list fields in the same order, because a Parcel
 * is read back strictly in sequence. Null numbers are written as -1 and turned back into null on
 * reading. orderDate, active, accountId, lightAddress and rankInfoJson are not written to the
 * Parcel, so a copy rebuilt from a Parcel has them null.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.util.JsonHelper;

import java.util.Date;

import lombok.Data;
import lombok.ToString;

import static hu.ralsaza.besttaxi.util.JsonHelper.getBoolean;
import static hu.ralsaza.besttaxi.util.JsonHelper.getDate;
import static hu.ralsaza.besttaxi.util.JsonHelper.getLong;
import static hu.ralsaza.besttaxi.util.JsonHelper.getObject;
import static hu.ralsaza.besttaxi.util.JsonHelper.getString;
import static hu.ralsaza.besttaxi.util.JsonHelper.isNotNull;

@Data
@ToString
public class Route implements Parcelable {
    
    @Expose
    private Long id;
    @Expose
    private Date orderDate;
    @Expose
    private Boolean active;
    @Expose
    private Date startDate;
    @Expose
    private Date endDate;
    @Expose
    private Integer passengerNumber;
    @Expose
    private Double length;
    @Expose
    private String orderType;

    @Expose
    private String comment;
    @Expose
    private String orderStatus;
    @Expose
    private String paymentType;
    @Expose
    private Boolean fromFavorites;
    @Expose
    private Long accountId;

    private Address startAddress;
    private Address endAddress;
    @Expose
    private TaxiAccount taxiAccount;
    private Account userAccount;

    private String lightAddress;

    private JsonObject rankInfoJson;

    /**
     * Cause of the route's suspension.
     */
    private String suspendCause;


    /**
     * Instantiates a new Route.
     */
    public Route() {
    }

    /**
     * Instantiates a new Route.
     *
     * @param id the id
     */
    public Route(Long id) {
        this.id = id;
    }

    /**
     * Instantiates a new Route.
     *
     * @param id             the id
     * @param orderDate      the order date
     * @param active         the active
     * @param startDate      the start date
     * @param endDate        the end date
     * @param passengerNumber the passenger number
     * @param length         the length
     * @param orderType      the order type
     * @param comment        the comment
     * @param orderStatus    the order status
     * @param paymentType    the payment type
     * @param fromFavorites  the from favorites
     * @param accountId      the account id
     */
    public Route(Long id, Date orderDate, Boolean active, Date startDate, Date endDate, Integer passengerNumber, Double length, String orderType, String comment, String orderStatus, String paymentType, Boolean fromFavorites, Long accountId) {
        this.id = id;
        this.orderDate = orderDate;
        this.active = active;
        this.startDate = startDate;
        this.endDate = endDate;
        this.passengerNumber = passengerNumber;
        this.length = length;
        this.orderType = orderType;
        this.comment = comment;
        this.orderStatus = orderStatus;
        this.paymentType = paymentType;
        this.fromFavorites = fromFavorites;
        this.accountId = accountId;
    }

    /**
     * parse from json result.
     * @param obj the json object to translate
     */
    public static Route fromJson(JsonObject obj) {
        // Only the fields named below are filled from JSON; endDate, orderDate, active,
        // passengerNumber, length and accountId keep their null defaults.
        Route route = new Route();
        route.setStartDate(getDate(obj, "startDate"));
        route.setId(getLong(obj, "id"));
        route.setFromFavorites(getBoolean(obj, "fromFavorites"));
        route.setOrderType(getString(obj, "orderType"));
        route.setOrderStatus(getString(obj, "orderStatus"));
        route.setStartAddress((Address) getObject(obj,"addressFrom", Address.class));
        route.setEndAddress((Address) getObject(obj,"addressTo", Address.class));
        route.setComment(JsonHelper.getString(obj, "comment"));
        route.setSuspendCause(JsonHelper.getString(obj,"suspendCause"));
        route.setPaymentType(JsonHelper.getString(obj,"paymentType"));
        // The guard runs before getAsJsonObject, so an absent or JSON-null taxiAccount simply
        // leaves the field unset.
        if (isNotNull(obj, "taxiAccount")) {
            route.setTaxiAccount(
                    TaxiAccount.fromJson(obj.get("taxiAccount").getAsJsonObject())
            );
        }
        if (isNotNull(obj, "account")) {
            // Account.fromJson receives the whole object plus the key, not the nested object as
            // TaxiAccount.fromJson does.
            route.setUserAccount(Account.fromJson(obj, "account"));
        }
        if (isNotNull(obj, "accountRouteInfo")) {
            // The ranking data is kept as raw JSON rather than mapped to a type.
            route.setRankInfoJson(obj.get("accountRouteInfo").getAsJsonObject());
        }
        return route;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Route objects; createFromParcel hands
     * off to the Parcel constructor.
     */
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    public Route(Parcel in) {
        readFromParcel(in);

    }

    private void readFromParcel(Parcel in) {
        // A stored -1 means null, so id 42 comes back as 42, but a real id of -1 would also come
        // back as null.
        id = in.readLong();
        if (id == -1) {
            id = null;
        }
        // Dates go through Java serialization, which also carries a null value.
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        passengerNumber = in.readInt();
        // The same -1 rule applies here: writing null gives -1, which reads back as null.
        passengerNumber = passengerNumber == -1 ? null : passengerNumber;
        length = in.readDouble();
        // A length of null is written as -1.0 and restored as null; a real length of -1.0 would
        // also read back as null.
        length = length == -1 ? null : length;
        orderType = in.readString();
        orderStatus = in.readString();
        // Any nonzero byte means true, so a null fromFavorites, written as 0, comes back as false.
        fromFavorites = in.readByte() != 0;
        comment = in.readString();
        paymentType = in.readString();
        // A class loader is passed so the nested Parcelable types can be found and created.
        startAddress = in.readParcelable(Address.class.getClassLoader());
        endAddress = in.readParcelable(Address.class.getClassLoader());
        taxiAccount = in.readParcelable(TaxiAccount.class.getClassLoader());
        userAccount = in.readParcelable(Account.class.getClassLoader());
        suspendCause = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The -1 sentinel lets a nullable Long go into a primitive long slot.
        dest.writeLong(id == null ? -1 : id);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeInt(passengerNumber == null ? -1 : passengerNumber);
        dest.writeDouble(length == null ? -1 : length);
        dest.writeString(orderType);
        dest.writeString(orderStatus);
        // Null and false both become byte 0; only true becomes 1.
        dest.writeByte((byte) (fromFavorites == null ? 0 : fromFavorites ? 1 : 0));
        dest.writeString(comment);
        dest.writeString(paymentType);
        dest.writeParcelable(startAddress,flags);
        dest.writeParcelable(endAddress,flags);
        dest.writeParcelable(taxiAccount,flags);
        dest.writeParcelable(userAccount,flags);
        dest.writeString(suspendCause);
    }

    @Override
    public int describeContents() {
        // Zero says that no file descriptors are inside the parcelled data.
        return 0;
    }

}
