package hu.ralsaza.besttaxi.entities;

import com.google.gson.JsonObject;

import hu.ralsaza.besttaxi.util.JsonHelper;

import lombok.Data;

/**
 * Kedvenc taxi eltárolása.
 */
@Data
public class FavoriteTaxi {
    private Long id;
    private Boolean active;
    private Long accountId;
    private Long taxiId;

    private TaxiAccount taxiAccount;

    /**
     * Üres konstruktor.
     */
    public FavoriteTaxi() {
    }

    /**
     * Csak azonosítóval.
     *
     * @param id
     *            azonosító
     */
    public FavoriteTaxi(Long id) {
        this.id = id;
    }

    /**
     * Paraméterezés.
     *
     * @param id
     *            azonosító
     * @param active
     *            aktív
     * @param accountId
     *            felhasználó azonosítója
     * @param taxiId
     *            taxi azonosítója
     */
    public FavoriteTaxi(Long id, Boolean active, Long accountId, Long taxiId) {
        this.id = id;
        this.active = active;
        this.accountId = accountId;
        this.taxiId = taxiId;
    }

    /**
     * Json objektum kicsomagolás.
     *
     * @param object
     *            Json objektum.
     * @return Helyi objektum
     */
    public static FavoriteTaxi fromJson(JsonObject object) {
        FavoriteTaxi taxi = new FavoriteTaxi();

        // Only id and taxiAccount are read; active, accountId and taxiId stay null on the returned
        // object.
        taxi.setId(JsonHelper.getLong(object, "id"));

        // taxiAccount stays null unless the JSON holds a non-null value for that key.
        if (JsonHelper.isNotNull(object, "taxiAccount")) {
            taxi.setTaxiAccount(TaxiAccount.fromJson(object.get("taxiAccount").getAsJsonObject()));
        }

        return taxi;
    }
}
