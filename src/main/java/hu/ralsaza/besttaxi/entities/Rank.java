/*
 * Holds a rating record with an overall rank, a comment, separate speed, accuracy, friendliness
 * and car scores, and links to two accounts and a route. Each link is kept both as an id and as a
 * nested object. Lombok generates the accessors, equals, hashCode, toString and the no-argument
 * constructor.
 */
package hu.ralsaza.besttaxi.entities;

import com.google.gson.annotations.Expose;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class Rank {

    @Getter @Setter
    @Expose
    private Long id;
    @Getter @Setter
    @Expose
    private Boolean active;
    @Getter @Setter
    @Expose
    private Date recordDate;
    @Getter @Setter
    @Expose
    private Integer rank;
    @Getter @Setter
    @Expose
    private String comment;
    @Getter @Setter
    @Expose
    private Integer speed;
    @Getter @Setter
    @Expose
    private Integer accuracy;
    @Getter @Setter
    @Expose
    private Integer friendliness;
    @Getter @Setter
    @Expose
    private Integer car;
    @Getter @Setter
    @Expose
    private Long accountId;
    @Getter @Setter
    @Expose
    private Long rankedAccountId;
    @Getter @Setter
    @Expose
    private Long routeId;
    /**
     * The nested Account and Route objects sit beside accountId, rankedAccountId and routeId, and
     * setting one of a pair does not update the other.
     */
    @Getter @Setter
    @Expose
    private Account account;
    @Getter @Setter
    @Expose
    private Account rankedAccount;
    @Getter @Setter
    @Expose
    private Route route;
    @Getter @Setter
    private Route rankedRoute;

    public Rank(Long id) {
        this.id = id;
    }

    /**
     * Sets only the id and the scalar fields, so account, rankedAccount, route and rankedRoute
     * stay null until their setters are called.
     */
    public Rank(Long id, Boolean active, Date recordDate, Integer rank, String comment, Integer speed, Integer accuracy, Integer friendliness, Integer car, Long accountId, Long rankedAccountId, Long routeId) {
        this.id = id;
        this.active = active;
        this.recordDate = recordDate;
        this.rank = rank;
        this.comment = comment;
        this.speed = speed;
        this.accuracy = accuracy;
        this.friendliness = friendliness;
        this.car = car;
        this.accountId = accountId;
        this.rankedAccountId = rankedAccountId;
        this.routeId = routeId;
    }

    /**
     * The Lombok-generated equals calls this on the other object, so two objects are equal only
     * when each accepts the other as a Rank.
     */
    public boolean canEqual(Object other) {
        return other instanceof Rank;
    }

}
