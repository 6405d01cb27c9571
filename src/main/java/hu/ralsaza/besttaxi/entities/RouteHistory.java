package hu.ralsaza.besttaxi.entities;

import java.util.Date;

import lombok.Data;
import lombok.ToString;

/**
 * Holds both the foreign key ids and the related objects; nothing here keeps statusId and routeId
 * in step with status and route.
 */
@Data
@ToString
public class RouteHistory {

    private Long id;
    private Date recordDate;
    private Long statusId;
    private Long routeId;

    private Status status;
    private Route route;

    /**
     * Instantiates a new RouteHistory.
     */
    public RouteHistory() {
    }

    /**
     * Instantiates a new RouteHistory.
     *
     * @param id         the id
     */
    public RouteHistory(Long id) {
        this.id = id;
    }

    /**
     * Instantiates a new RouteHistory.
     *
     * @param id                 the id
     * @param recordDate         the record date
     * @param statusId           the status id
     * @param routeId            the route id
     */
    public RouteHistory(Long id, Date recordDate, Long statusId, Long routeId) {
        this.id = id;
        this.recordDate = recordDate;
        this.statusId = statusId;
        this.routeId = routeId;
    }

}
