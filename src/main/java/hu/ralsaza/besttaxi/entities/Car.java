/*
 * Holds one car's record and converts it from JSON objects and to and from Android parcels.
 * fromJson fills the plate, seats, year, display names and optional picture id, while the numeric
 * carMake, carType and taxiAccount ids come only from the constructors or setters. writeToParcel
 * and readFromParcel must agree field for field, and CREATOR rebuilds a Car through the Parcel
 * constructor.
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

@Data
@NoArgsConstructor
@ToString
public class Car implements Parcelable {
    @Expose private Long id;
    @Expose private Integer passengerNumber;
    @Expose private String licencePlateNumber;
    @Expose private Boolean privateCar;
    @Expose private Boolean active;
    @Expose private Integer year;
    @Expose private Long carMake;
    @Expose private Long taxiAccount;
    @Expose private Long carType;
    /**
     * Display names filled by fromJson, separate from the numeric carMake and carType ids above.
     */
    private String carMakeString;
    private String carTypeString;
    private String carBrandString;
    private Picture carPicture;

    public Car(final Long id) {
        this.id = id;
    }

    public Car(final Long id, final Integer passengerNumber, final String licencePlateNumber, final Boolean privateCar,
               final Boolean active, final Integer year, final Long carMake, final Long taxiAccount, final Long carType) {
        this.id = id;
        this.passengerNumber = passengerNumber;
        this.licencePlateNumber = licencePlateNumber;
        this.privateCar = privateCar;
        this.active = active;
        this.year = year;
        this.carMake = carMake;
        this.taxiAccount = taxiAccount;
        this.carType = carType;
    }

    /**
     * With brand B, type T and make M this gives "B T (M)"; an unset name prints as the word null,
     * but after a parcel round trip it is empty.
     */
    public String toFullCarString() {
        return carBrandString + " " + carTypeString + " (" + carMakeString + ")";
    }

    public Car(final Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The member must exist and hold an object, since get returns null for a missing member.
     */
    public static Car fromJson(final JsonObject object, final String memberName) {
        return fromJson(object.get(memberName).getAsJsonObject());
    }

    public static Car fromJson(final JsonObject object) {
        final Car car = new Car();
        car.setId(JsonHelper.getLong(object, "id"));
        car.setPassengerNumber(JsonHelper.getInt(object, "passengerNumber"));
        car.setLicencePlateNumber(JsonHelper.getString(object, "licencePlateNumber"));
        car.setYear(JsonHelper.getInt(object, "year"));
        // These members are read as text into the display fields, not into the Long ids.
        car.setCarBrandString(JsonHelper.getString(object, "carBrand"));
        car.setCarTypeString(JsonHelper.getString(object, "carType"));
        car.setCarMakeString(JsonHelper.getString(object, "carMake"));
        // The picture member carries only an image id, so the Picture gets just that id; a null
        // member leaves carPicture null.
        if (JsonHelper.isNotNull(object, "picture")) {
            final Picture picture = new Picture();
            picture.setImageId(JsonHelper.getInt(object, "picture"));
            car.setCarPicture(picture);
        }
        return car;
    }

    // -1 in the parcel stands for a null id, passenger number or year
    private void readFromParcel(final Parcel parcel) {
        // A real id of -1 cannot be told from null and comes back as null.
        id = parcel.readLong();
        id = id == -1 ? null : id;
        carMake = parcel.readLong();
        carMake = carMake == -1 ? null : carMake;
        carType = parcel.readLong();
        carType = carType == -1 ? null : carType;
        carMakeString = parcel.readString();
        carBrandString = parcel.readString();
        carTypeString = parcel.readString();
        passengerNumber = parcel.readInt();
        passengerNumber = passengerNumber == -1 ? null : passengerNumber;
        licencePlateNumber = parcel.readString();
        year = parcel.readInt();
        year = year == -1 ? null : year;
        // privateCar, active and taxiAccount are never read, so a Car rebuilt here has them null.
        carPicture = parcel.readParcelable(Picture.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Write order must match readFromParcel exactly; moving one field shifts every later read.
        // Null ids and numbers go out as -1, and null strings go out as "" so they come back empty,
        // not null.
        parcel.writeLong(id == null ? -1 : id);
        parcel.writeLong(carMake == null ? -1 : carMake);
        parcel.writeLong(carType == null ? -1 : carType);
        parcel.writeString(carMakeString == null ? "" : carMakeString);
        parcel.writeString(carBrandString == null ? "" : carBrandString);
        parcel.writeString(carTypeString == null ? "" : carTypeString);
        parcel.writeInt(passengerNumber == null ? -1 : passengerNumber);
        parcel.writeString(licencePlateNumber);
        parcel.writeInt(year == null ? -1 : year);
        parcel.writeParcelable(carPicture, flags);
    }

    /**
     * Android looks this up by the name CREATOR when unparcelling a Car.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(final Parcel source) {
            return new Car(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return new Car[size];
        }
    };
}
