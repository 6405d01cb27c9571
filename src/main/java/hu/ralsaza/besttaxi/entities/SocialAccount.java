/*
 * Holds a record that ties a social id, secret key, type and active flag to an account id and an
 * optional nested account object. Gson reads and writes the fields marked @Expose, and the object
 * can be passed between Android components as a Parcelable. Lombok supplies the getters, setters
 * and toString, while equals and hashCode are written out over all seven fields. Parcelling goes
 * through writeToParcel and the private readFromParcel, which must agree field for field and in
 * the same order; the nested account is not carried and is null on the receiving side.
 */
package hu.ralsaza.besttaxi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SocialAccount implements Parcelable {


    @Expose
    private Long id;

    @Expose
    private String type;

    @Expose
    private String secretKey;

    @Expose
    private String socialId;

    @Expose
    private Boolean active;

    @Expose
    private Long accountId;

    @Expose
    private Account account;

    public SocialAccount() {
    }

    public SocialAccount(Long id) {
        this.id = id;
    }

    /**
     * Leaves account null; it is filled in separately through the Lombok setter.
     */
    public SocialAccount(Long id, String type, String secretKey, String socialId, Boolean active, Long accountId) {

        this.id = id;
        this.type = type;
        this.secretKey = secretKey;
        this.socialId = socialId;
        this.active = active;
        this.accountId = accountId;
    }


    /**
     * Android rebuilds instances through CREATOR, and the fields are filled in the exact order
     * writeToParcel wrote them.
     */
    public SocialAccount(Parcel in) {

        readFromParcel(in);
    }


    /**
     * Android finds this field by its exact name CREATOR when it unparcels a SocialAccount.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public SocialAccount createFromParcel(Parcel in) {

            return new SocialAccount(in);
        }

        @Override
        public SocialAccount[] newArray(int size) {

            return new SocialAccount[size];
        }
    };

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse equality
     * with a plain SocialAccount and equals stays symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof SocialAccount;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SocialAccount)) {
            return false;
        }
        SocialAccount other = (SocialAccount) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Null-safe comparison of each field: two nulls match, but a null and a non-null value do
        // not.
        return (getId() == null ? other.getId() == null : getId().equals(other.getId()))
                && (getType() == null ? other.getType() == null : getType().equals(other.getType()))
                && (getSecretKey() == null ? other.getSecretKey() == null : getSecretKey().equals(other.getSecretKey()))
                && (getSocialId() == null ? other.getSocialId() == null : getSocialId().equals(other.getSocialId()))
                && (getActive() == null ? other.getActive() == null : getActive().equals(other.getActive()))
                && (getAccountId() == null ? other.getAccountId() == null : getAccountId().equals(other.getAccountId()))
                && (getAccount() == null ? other.getAccount() == null : getAccount().equals(other.getAccount()));
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field with multiplier 59, where a null field adds 0; with
        // id 5 the first step gives 1 * 59 + 5 = 64 before six more steps. It must cover the same
        // fields as equals so that equal objects hash alike.
        int result = 1;
        result = result * 59 + (getId() == null ? 0 : getId().hashCode());
        result = result * 59 + (getType() == null ? 0 : getType().hashCode());
        result = result * 59 + (getSecretKey() == null ? 0 : getSecretKey().hashCode());
        result = result * 59 + (getSocialId() == null ? 0 : getSocialId().hashCode());
        result = result * 59 + (getActive() == null ? 0 : getActive().hashCode());
        result = result * 59 + (getAccountId() == null ? 0 : getAccountId().hashCode());
        result = result * 59 + (getAccount() == null ? 0 : getAccount().hashCode());
        return result;
    }


    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeLong takes a primitive, so a null id is written as -1 and readFromParcel maps -1
        // back to null; a real id of -1 would also come back as null.
        out.writeLong(this.id == null ? -1 : this.id);
        out.writeString(this.socialId);
        out.writeString(this.secretKey);
        out.writeLong(this.accountId == null ? -1 : this.accountId);
        out.writeString(this.type);
        // Null and false are both written as byte 0, so a null active arrives as false.
        out.writeByte((byte) (this.active == null ? 0 : this.active ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        // A Parcel has no field names, so reads must follow the write order exactly: id, socialId,
        // secretKey, accountId, type, active.
        id = in.readLong();
        id = id == -1 ? null : id;
        socialId = in.readString();
        secretKey = in.readString();
        accountId = in.readLong();
        accountId = accountId == -1 ? null : accountId;
        type = in.readString();
        active = in.readByte() != 0;
    }
}
