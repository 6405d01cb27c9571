/*
 * Holds a car brand's id, name and active flag with its car types; addCarType appends to a list
 * that starts empty, not null.
 */
package hu.ralsaza.besttaxi.entities;

import java.util.ArrayList;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Data
@NoArgsConstructor
public class CarBrand {
    private Long id;
    private String name;
    private Boolean active;

    private ArrayList<CarType> carTypes = new ArrayList<>();

    public CarBrand(final Long id) {
        this.id = id;
    }

    public CarBrand(final Long id, final String name, final Boolean active) {
        this.id = id;
        this.name = name;
        this.active = active;
    }

    public void addCarType(final CarType carType) {
        carTypes.add(carType);
    }
}
