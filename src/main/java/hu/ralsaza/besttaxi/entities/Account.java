/*
 * Account data that moves between Android components as a Parcel and arrives from the server as
 * JSON. writeToParcel and readFromParcel encode the same fields in the same order, with -1 or 0
 * standing for null in primitive slots. fromJson accepts either an object wrapping the account
 * under "account" or the bare account object, and builds the account through JsonHelper. It then
 * fills the fields without @Expose (rank count, current rank, picture) by hand.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import hu.ralsaza.besttaxi.util.JsonHelper;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString used here, such as
 * setCurrentRank and setProfilePic in fromJson.
 */
@Data
@NoArgsConstructor
public class Account implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A Parcel has no null long, so a null id is written as -1. A real id of -1 therefore
        // reads back as null.
        parcel.writeLong(id == null ? -1 : id);
        parcel.writeString(username);
        parcel.writeString(phoneCountryCode);
        parcel.writeString(phoneNumberEnding);
        parcel.writeString(accountType);
        parcel.writeString(password);
        parcel.writeString(email);
        parcel.writeString(name);
        parcel.writeString(registrationCode);
        // Null and false are both written as 0, so after a round trip active is false, never null.
        parcel.writeByte((byte) (active == null ? 0 : (active ? 1 : 0)));
        parcel.writeString(gender);
        parcel.writeFloat(rank == null ? -1 : rank);
        parcel.writeSerializable(registrationDate);
        parcel.writeInt(rankCount);
        parcel.writeFloat(currentRank);
        parcel.writeParcelable(profilePic, flags);
        parcel.writeString(nickname);
    }

    /**
     * A Parcel is read by position, so every read here must match the order of the writes in
     * writeToParcel. Adding a field means adding it at the same place in both methods.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        id = id == -1 ? null : id;
        username = parcel.readString();
        phoneCountryCode = parcel.readString();
        phoneNumberEnding = parcel.readString();
        accountType = parcel.readString();
        password = parcel.readString();
        email = parcel.readString();
        name = parcel.readString();
        registrationCode = parcel.readString();
        active = parcel.readByte() != 0;
        gender = parcel.readString();
        rank = parcel.readFloat();
        // -1 marks a null rank, so a stored rank of -1.0 also comes back as null.
        rank = rank == -1 ? null : rank;
        registrationDate = (Date) parcel.readSerializable();
        rankCount = parcel.readInt();
        currentRank = parcel.readFloat();
        // The Picture class loader is passed so the nested Parcelable can be recreated.
        profilePic = parcel.readParcelable(Picture.class.getClassLoader());
        nickname = parcel.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild an Account, or an array of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }
                
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
                
    public Account(Parcel in) {
        readFromParcel(in);
    }

    public Account(Long id) {
        this.id = id;
    }

    public Account(Long id, String name, String username, String password, String phoneCountryCode, String phoneNumberEnding, String gender, String email, Date registrationDate, Boolean active, Float rank, String accountType, String registrationCode) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumberEnding = phoneNumberEnding;
        this.gender = gender;
        this.email = email;
        this.registrationDate = registrationDate;
        this.active = active;
        this.rank = rank;
        this.accountType = accountType;
        this.registrationCode = registrationCode;
    }

    @Expose	
    private Long id;
    @Expose	
    private String name;
    @Expose
    private String nickname;
    @Expose	
    private String username;
    @Expose	
    private String password;
    @Expose	
    private String phoneCountryCode;
    @Expose	
    private String phoneNumberEnding;
    @Expose	
    private String gender;
    @Expose	
    private String email;
    @Expose	
    private Date registrationDate;
    @Expose	
    private Boolean active;
    @Expose	
    private Float rank;
    @Expose	
    private String accountType;
    @Expose	
    private String registrationCode;
    private Picture profilePic;
    private int rankCount;
    private float currentRank;

    /**
     * If the key is missing, the object is passed on unchanged and handled as a flat or
     * "account"-wrapped object.
     */
    public static Account fromJson(JsonObject jsonObject, String key) {
        if (null != jsonObject && jsonObject.has(key)) {
            jsonObject = jsonObject.get(key).getAsJsonObject();
        }
        return Account.fromJson(jsonObject);
    }

    public static Account fromJson(JsonObject jsonObject) {
        Account account;
        if (JsonHelper.isNotNull(jsonObject, "account")) {
            account = (Account) JsonHelper.getObject(jsonObject, "account", Account.class);
            // currentRank and rankCount lack @Expose, so they are copied by hand from the nested
            // object's "rank" and "rankCount".
            account.setCurrentRank(JsonHelper.getFloat(jsonObject.get("account").getAsJsonObject(), "rank"));
            account.setRankCount(JsonHelper.getInt(jsonObject.get("account").getAsJsonObject(), "rankCount"));
            JsonObject accountObject = jsonObject.get("account").getAsJsonObject();
            if (JsonHelper.isNotNull(accountObject, "picture")) {
                Picture picture = new Picture();
                // The JSON "picture" value is an integer id, so the resulting Picture carries only
                // its imageId. For example, "picture": 12 gives imageId 12.
                picture.setImageId(JsonHelper.getInt(accountObject, "picture"));
                account.setProfilePic(picture);
            }
        } else {
            // Wrap the flat account object so it can be deserialized the same way
            JsonObject jo = new JsonObject();
            // For example, a flat {"id":5,"rank":4.5} becomes {"account":{"id":5,"rank":4.5}}.
            // That yields an account with currentRank 4.5, the same result as the first branch.
            jo.add("account", jsonObject);
            account = (Account) JsonHelper.getObject(jo, "account", Account.class);
            account.setCurrentRank(JsonHelper.getFloat(jsonObject, "rank"));
            account.setRankCount(JsonHelper.getInt(jsonObject, "rankCount"));
            if (JsonHelper.isNotNull(jsonObject, "picture")) {
                Picture picture = new Picture();
                picture.setImageId(JsonHelper.getInt(jsonObject, "picture"));
                account.setProfilePic(picture);
            }
        }
        return account;
    }
}
