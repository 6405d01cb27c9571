/*
 * Record of a car type: its id, name, active flag and brand id, all exposed for Gson, plus an
 * unexposed car list that starts null.
 */
package hu.ralsaza.besttaxi.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CarType {
    @Expose private Long id;
    @Expose private String name;
    @Expose private Boolean active;
    @Expose private Long carBrand;

    private List<Car> carList;

    public CarType() {
    }

    public CarType(final Long id) {
        this.id = id;
    }

    public CarType(final Long id, final String name, final Boolean active, final Long carBrand) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.carBrand = carBrand;
    }
}
