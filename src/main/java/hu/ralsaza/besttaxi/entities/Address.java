package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A place of a route or a favorite. Every field goes over the wire under its own name, so the
 * request factory's Gson (which drops fields without @Expose) sends all of them. A null lat/lon
 * means the address has no coordinates yet and must be resolved by the server.
 */
@Data
@NoArgsConstructor
@ToString
public class Address implements Parcelable {

    @Expose
    private Long id;
    @Expose
    private String city;
    @Expose
    private String district;
    @Expose
    private String street;
    @Expose
    private String streetNumber;
    @Expose
    private Float lat;
    @Expose
    private Float lon;
    @Expose
    private Float accuracy;

    /**
     * Copy constructor, so an address taken from a route or favorite can be edited on its own.
     */
    public Address(Address address) {
        this.id = address.id;
        this.city = address.city;
        this.district = address.district;
        this.street = address.street;
        this.streetNumber = address.streetNumber;
        this.lat = address.lat;
        this.lon = address.lon;
        this.accuracy = address.accuracy;
    }

    public Address(Parcel in) {
        readFromParcel(in);
    }

    /**
     * "street streetNumber", e.g. "Váci utca 5". A missing street gives a leading space, which
     * UserOrderFragment takes for an empty address.
     */
    public String getShortAddress() {
        return (street == null ? "" : street) + " " + (streetNumber == null ? "" : streetNumber);
    }

    /**
     * City, district and short address joined by ", ", skipping the empty parts, e.g.
     * "Budapest, V. kerület, Váci utca 5".
     */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, district, getShortAddress().trim()}) {
            if (part != null && part.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Reads in writeToParcel's order. Numbers travel as values, so null stays null.
     */
    private void readFromParcel(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        city = in.readString();
        district = in.readString();
        street = in.readString();
        streetNumber = in.readString();
        lat = (Float) in.readValue(Float.class.getClassLoader());
        lon = (Float) in.readValue(Float.class.getClassLoader());
        accuracy = (Float) in.readValue(Float.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(accuracy);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
