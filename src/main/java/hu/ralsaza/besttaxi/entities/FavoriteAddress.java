/*
 * Holds an address the user saved under a name. It is built from a server JSON entry by fromJson,
 * passed between Android components as a Parcelable, and sent back with its @Expose fields.
 * writeToParcel and readFromParcel must handle id, name and address in the same order.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.util.JsonHelper;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * An address the user saved under a name of his own.
 */
@Data
@NoArgsConstructor
@ToString
public class FavoriteAddress implements Parcelable {

    @Expose
    private Long id;
    @Expose
    private String name;
    /**
     * The nested Address travels through its own Parcelable code, both in a parcel and as a whole
     * object.
     */
    @Expose
    private Address address;

    public FavoriteAddress(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads one entry of the server's favoriteAddressList. The nested "address" object is mapped
     * by field name; a missing one leaves address null.
     */
    public static FavoriteAddress fromJson(JsonObject obj) {
        FavoriteAddress favoriteAddress = new FavoriteAddress();
        favoriteAddress.setId(JsonHelper.getLong(obj, "id"));
        favoriteAddress.setName(JsonHelper.getString(obj, "name"));
        favoriteAddress.setAddress((Address) JsonHelper.getObject(obj, "address", Address.class));
        return favoriteAddress;
    }

    public static final Creator<FavoriteAddress> CREATOR = new Creator<FavoriteAddress>() {
        @Override
        public FavoriteAddress createFromParcel(Parcel in) {
            return new FavoriteAddress(in);
        }

        @Override
        public FavoriteAddress[] newArray(int size) {
            return new FavoriteAddress[size];
        }
    };

    /**
     * Reads in writeToParcel's order; the id is read as a value so that a null id stays null.
     */
    private void readFromParcel(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        // Must stay last, as in readFromParcel; reordering either method alone shifts every field
        // after it.
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
