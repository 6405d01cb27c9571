/*
 * Plain bean for a status with an id, text, an active flag and a nested list of further Status
 * objects. Lombok provides the accessors, toString and the no-argument constructor. Unlike the
 * other entities here, it has no @Expose marks and is not Parcelable.
 */
package hu.ralsaza.besttaxi.entities;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class Status {


    private Long id;
    private String statusText;
    private Boolean active;
    /**
     * Child statuses. equals and hashCode descend into this list, so comparing two statuses
     * compares their whole nested trees.
     */
    private List<Status> statusList;


    public Status(Long id) {

        this.id = id;
    }

    /**
     * Leaves statusList null.
     */
    public Status(Long id, String statusText, Boolean active) {

        this.id = id;
        this.statusText = statusText;
        this.active = active;


    }

    /**
     * equals calls this on the other object so that a subclass can refuse equality and keep equals
     * symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof Status;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Status)) {
            return false;
        }
        Status other = (Status) o;
        if (!other.canEqual(this)) {
            return false;
        }
        return (getId() == null ? other.getId() == null : getId().equals(other.getId()))
                && (getStatusText() == null ? other.getStatusText() == null : getStatusText().equals(other.getStatusText()))
                && (getActive() == null ? other.getActive() == null : getActive().equals(other.getActive()))
                && (getStatusList() == null ? other.getStatusList() == null : getStatusList().equals(other.getStatusList()));
    }

    @Override
    public int hashCode() {
        // With all four fields null, the result is 1 multiplied by 59 four times, which is
        // 12117361; each non-null field adds its own hash after its multiplication.
        int result = 1;
        result = result * 59 + (getId() == null ? 0 : getId().hashCode());
        result = result * 59 + (getStatusText() == null ? 0 : getStatusText().hashCode());
        result = result * 59 + (getActive() == null ? 0 : getActive().hashCode());
        result = result * 59 + (getStatusList() == null ? 0 : getStatusList().hashCode());
        return result;
    }

}
