/*
 * Holds an image record: id, type, raw bytes, date, account and car carry Gson @Expose marks, and
 * imageId does not. Lombok generates the accessors, equals, hashCode, toString and the no-argument
 * constructor. fromJson fills only imageId. The Parcelable methods carry just id and imageId
 * across Android parcels, so a parcelled copy comes back without the other fields.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.util.JsonHelper;

import java.util.Arrays;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class Picture implements Parcelable {

    @Getter @Setter
    @Expose
    private Long id;
    @Getter @Setter
    @Expose
    private Integer type;
    @Getter @Setter
    @Expose
    private byte[] binaryData;
    @Getter @Setter
    @Expose
    private Date recordDate;
    @Getter @Setter
    @Expose
    private Long account;
    @Getter @Setter
    @Expose
    private Long car;
    @Getter @Setter
    private int imageId;
    public Picture(Long id) {
        this.id = id;
    }

    public Picture(Long id, Integer type, byte[] binaryData, Date recordDate, Long account, Long car) {
        this.id = id;
        this.type = type;
        this.binaryData = binaryData;
        this.recordDate = recordDate;
        this.account = account;
        this.car = car;
    }

    /**
     * CREATOR calls this, and it works only because readFromParcel reads the values back in the
     * same long-then-int order that writeToParcel wrote them.
     */
    public Picture(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The Lombok-generated equals calls this on the other object, so equality holds only when both
     * sides accept comparison as a Picture.
     */
    public boolean canEqual(Object other) {
        return other instanceof Picture;
    }

    /**
     * Gson's get returns null for an absent property, so a missing name makes getAsJsonObject
     * throw a NullPointerException here.
     */
    public static Picture fromJson(JsonObject jsonObject, String propertyName) {
        return fromJson(jsonObject.get(propertyName).getAsJsonObject());
    }

    public static Picture fromJson(JsonObject jsonObject) {
        Picture picture = new Picture();
        // Only imageId is set, from the "picture" property via JsonHelper.getInt; id, type,
        // binaryData and the other fields stay null.
        picture.setImageId(JsonHelper.getInt(jsonObject, "picture"));

        return picture;
    }

    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    // Only the id (-1 meaning null) and the image id are parcelled
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        // Undoes the sentinel from writeToParcel, turning a read value of -1 back into null.
        id = id == -1 ? null : id;
        imageId = in.readInt();

    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeLong takes a primitive, so a null id goes out as -1 while an id of 42 goes out as
        // 42.
        parcel.writeLong(id == null ? -1L : id);
        parcel.writeInt(imageId);
    }
}
