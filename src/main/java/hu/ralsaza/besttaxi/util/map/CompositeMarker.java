package hu.ralsaza.besttaxi.util.map;

import com.androidmapsextensions.Marker;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A map marker with what the map keeps about it: when it was placed, the zoom its icon was sized
 * for (null until sized) and whether it was taken off the map. Identity equality is kept, as the
 * markers live in maps keyed by route/camera id.
 */
@Getter
@Setter
public class CompositeMarker {
    private Marker marker;
    private Date timestamp;
    private Integer zoom;
    private Boolean removed = Boolean.FALSE;
}
