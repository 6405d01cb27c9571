/*
 * Plain record of a car make's id, value text and active flag; no constructor sets the car list,
 * so it stays null until assigned.
 */
package hu.ralsaza.besttaxi.entities;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CarMake {
    private Long id;
    private String makeValue;
    private Boolean active;

    private List<Car> carList;

    public CarMake(final Long id, final String makeValue, final Boolean active) {
        this.id = id;
        this.makeValue = makeValue;
        this.active = active;
    }

    public CarMake(final Long id) {
        this.id = id;
    }

    public CarMake() {
    }
}
