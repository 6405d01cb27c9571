/*
 * Holds a request record made of an id, a cache key, a date, an integer type and an active flag,
 * with Lombok supplying the accessors, equality, toString and the no-argument constructor.
 */
package hu.ralsaza.besttaxi.entities;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
@EqualsAndHashCode
public class Request {

    @Getter @Setter
    private Long id;
    @Getter @Setter
    private String cacheKey;
    @Getter @Setter
    private Date requestDate;
    @Getter @Setter
    private Integer requestType;
    @Getter @Setter
    private Boolean active;

    public Request(Long id) {
        this.id = id;
    }

    /**
     * Fills every field, whereas the Long-only constructor leaves everything but id null.
     */
    public Request(Long id, String cacheKey, Date requestDate, Integer requestType, Boolean active) {
        this.id = id;
        this.cacheKey = cacheKey;
        this.requestDate = requestDate;
        this.requestType = requestType;
        this.active = active;
    }

    public boolean canEqual(Object other) {
        return other instanceof Request;
    }
}
