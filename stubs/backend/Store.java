/*
 * Replacement of the app's own HTTP backend, for tests and the start command (see Backend): the in-memory store
 * behind it. Accounts, taxis, routes, favourites, pictures, payments, broadcast messages and the push outbox are
 * plain objects with public fields that tests may read and set. The static data (streets with coordinates, car
 * brands, cameras, payment packages, the operator, the demo account, a passenger and a driver with a car) is read
 * from stubs/backend/data/.
 * A driver's credit (Account.credit) is changed only by a paid payment or by test code: no endpoint, start option
 * or data file gives credit.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    public static final String DATA = "stubs/backend/data/";

    public static class Account {
        public long id;
        /** PASSENGER, DRIVER or DEMO (enums.AccountType). */
        public String accountType;
        public String name, nickname, username, email, phoneCountryCode, phoneNumberEnding, gender, registrationCode;
        /** The hash the app sent (security.HashGenerator), compared as it is. */
        public String password;
        public String socialId, socialSecretKey, socialType;
        public Date registrationDate = new Date();
        /** False once the profile was inactivated: it can no longer log in. */
        public boolean active = true;
        /** Phone confirmed with the SMS activation code. */
        public boolean activated;
        public int activationCode, activationTries;
        public Long picture;
        /** Credit of a driver; accepting a route spends it. Only a paid payment, or a test, adds to it. */
        public int credit;
        public Taxi taxi;
        public JsonObject invoicingData;
    }

    public static class Taxi {
        public long id;
        public Account account;
        public Float lat, lon;
        public Date positionLastUpdated;
        /** Set by position updates, cleared by end of work and logout. */
        public boolean working;
        public boolean hasPos, posWorking, incognito;
        public Long permitPicture;
        public Car car;
    }

    public static class Car {
        public long id;
        public Integer passengerNumber, year;
        public String licencePlateNumber;
        public Long carType, carMake, picture;
    }

    public static class Route {
        public long id;
        public Account passenger;
        public Taxi taxi;
        /** WAITING, ACCEPTED, SUSPENDED, RANKABLE, ENDED, or DELETED (cancelled before acceptance, listed nowhere). */
        public String status;
        public String orderType, paymentType, comment, suspendCause;
        /** PASSENGER or DRIVER: the side that has to confirm a suspension. */
        public String confirmBy;
        public boolean fromFavorites;
        public Integer passengerNumber;
        public Date orderDate = new Date(), startDate, meetDate;
        public JsonObject addressFrom, addressTo;
        /** Taxis that refused the offer. */
        public Set<Long> rejectedBy = ConcurrentHashMap.newKeySet();
        public Rank passengerRank, driverRank;
    }

    public static class Rank {
        public long id;
        public Account from, to;
        public Route route;
        public float rank;
        public String comment;
        public Date recordDate = new Date();
    }

    /** A push message as the app's Parse receiver gets it: channel "bt_&lt;accountId&gt;", JSON {message, routeId, mins}. */
    public static class Push {
        public final String channel, json;

        public Push(String channel, String json) {
            this.channel = channel;
            this.json = json;
        }

        @Override
        public String toString() {
            return channel + " " + json;
        }
    }

    public static class Broadcast {
        public long id;
        public Date recordDate = new Date();
        public String message;
        public Set<Long> seenBy = ConcurrentHashMap.newKeySet();
    }

    /** A favourite address (address set) or a favourite or blocked taxi (taxi set) of an account. */
    public static class Favorite {
        public long id;
        public Account account;
        public String name;
        public JsonObject address;
        public Taxi taxi;
    }

    public static class PaymentOrder {
        public String generatedKey;
        public Account account;
        public JsonObject paymentPackage;
        public boolean finalized;
    }

    /** A transaction of the gateway stand-in. It never takes a payment, so paid stays false. */
    public static class GatewayTransaction {
        public String transactionId, orderId, userId;
        public int amount;
        public boolean paid;
    }

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final List<Route> routes = new CopyOnWriteArrayList<>();
    public final List<Rank> ranks = new CopyOnWriteArrayList<>();
    public final List<Push> pushes = new CopyOnWriteArrayList<>();
    public final List<Broadcast> broadcasts = new CopyOnWriteArrayList<>();
    public final List<Favorite> favoriteAddresses = new CopyOnWriteArrayList<>();
    public final List<Favorite> favoriteTaxis = new CopyOnWriteArrayList<>();
    public final List<Favorite> blockedTaxis = new CopyOnWriteArrayList<>();
    public final List<JsonObject> errorMessages = new CopyOnWriteArrayList<>();
    public final List<PaymentOrder> paymentOrders = new CopyOnWriteArrayList<>();
    public final Map<String, GatewayTransaction> gatewayTransactions = new ConcurrentHashMap<>();
    public final Map<Long, byte[]> pictures = new ConcurrentHashMap<>();
    /** Geocoded addresses by "street|district|number", so one place keeps one id. */
    public final Map<String, JsonObject> addresses = new ConcurrentHashMap<>();

    public final JsonArray streets, cameras, packages;
    public final JsonObject cars, operator;

    private long nextId = 1;

    public Store() throws IOException {
        streets = read("streets.json").getAsJsonArray();
        cameras = read("cameras.json").getAsJsonArray();
        packages = read("packages.json").getAsJsonArray();
        cars = read("cars.json").getAsJsonObject();
        operator = read("operator.json").getAsJsonObject();
        for (JsonElement e : read("accounts.json").getAsJsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Account a = new Account();
            a.id = newId();
            a.accountType = str(j, "accountType");
            a.name = str(j, "name");
            a.email = str(j, "email");
            a.password = str(j, "password");
            a.phoneCountryCode = str(j, "phoneCountryCode");
            a.phoneNumberEnding = str(j, "phoneNumberEnding");
            a.activated = true;
            if ("DRIVER".equals(a.accountType)) {
                a.taxi = new Taxi();
                a.taxi.id = newId();
                a.taxi.account = a;
                a.taxi.car = new Car();
                a.taxi.car.id = newId();
                a.taxi.car.licencePlateNumber = str(j, "licencePlateNumber");
                a.taxi.car.passengerNumber = j.get("passengerNumber").getAsInt();
            }
            accounts.add(a);
        }
    }

    private static JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8));
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** The active account with the e-mail address (its activationCode is the code the SMS would carry). */
    public Account findByEmail(String email) {
        return accounts.stream().filter(a -> a.active && email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
    }

    public Taxi findTaxi(long id) {
        return accounts.stream().map(a -> a.taxi).filter(t -> t != null && t.id == id).findFirst().orElse(null);
    }

    public Route findRoute(long id) {
        return routes.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    /** Adds a broadcast message; it travels in every answer to an account until that account marks it seen. */
    public Broadcast addBroadcast(String message) {
        Broadcast b = new Broadcast();
        b.id = newId();
        b.message = message;
        broadcasts.add(b);
        return b;
    }

    /** Keeps a picture the app uploaded as Base64 and returns its id. */
    public Long addPicture(JsonObject picture) {
        String data = str(picture, "binaryData");
        if (data.isEmpty()) {
            return null;
        }
        long id = newId();
        pictures.put(id, Base64.getMimeDecoder().decode(data));
        return id;
    }

    /**
     * Geocodes an address of the app (street, district, city, streetNumber) against the street table. Without a
     * street, its coordinates are looked up instead. Null when the place is unknown.
     */
    public JsonObject resolve(JsonObject in) {
        if (in == null) {
            return null;
        }
        String street = str(in, "street");
        if (street.isEmpty()) {
            if (!in.has("lat") || !in.has("lon") || in.get("lat").isJsonNull() || in.get("lon").isJsonNull()) {
                return null;
            }
            JsonObject near = reverse(in.get("lat").getAsFloat(), in.get("lon").getAsFloat());
            if (!near.has("street")) {
                return null;
            }
            street = str(near, "street");
        }
        String city = str(in, "city");
        if (!city.isEmpty() && !city.equalsIgnoreCase("Budapest")) {
            return null;
        }
        String district = district(str(in, "district"));
        JsonObject found = null;
        for (JsonElement e : streets) {
            JsonObject s = e.getAsJsonObject();
            if (norm(str(s, "street")).equals(norm(street))
                    && (found == null || district(str(s, "district")).equals(district))) {
                found = s;
            }
        }
        if (found == null) {
            return null;
        }
        String number = str(in, "streetNumber").trim();
        String key = str(found, "street") + "|" + str(found, "district") + "|" + number.toLowerCase();
        JsonObject address = addresses.get(key);
        if (address == null) {
            address = new JsonObject();
            address.addProperty("id", newId());
            address.addProperty("city", "Budapest");
            address.addProperty("district", str(found, "district"));
            address.addProperty("street", str(found, "street"));
            address.addProperty("streetNumber", number);
            address.addProperty("zip", str(found, "zip"));
            address.add("lat", found.get("lat"));
            address.add("lon", found.get("lon"));
            addresses.put(key, address);
        }
        return address;
    }

    /** The nearest street of the table (within 5 km) at the given point; only the point when none is near. */
    public JsonObject reverse(float lat, float lon) {
        JsonObject nearest = null;
        double best = 5000;
        for (JsonElement e : streets) {
            JsonObject s = e.getAsJsonObject();
            double d = distance(lat, lon, s.get("lat").getAsFloat(), s.get("lon").getAsFloat());
            if (d <= best) {
                best = d;
                nearest = s;
            }
        }
        JsonObject address = new JsonObject();
        if (nearest != null) {
            address.addProperty("city", "Budapest");
            address.addProperty("district", str(nearest, "district"));
            address.addProperty("street", str(nearest, "street"));
            address.addProperty("zip", str(nearest, "zip"));
        }
        address.addProperty("lat", lat);
        address.addProperty("lon", lon);
        return address;
    }

    /** Meters between two points. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String norm(String street) {
        return street.trim().toLowerCase().replaceAll("\\s+", " ").replaceAll(" u\\.?$", " utca").replaceAll(" krt\\.?$", " körút");
    }

    /** "v. kerület", "V. District" and "V." all give "V.". */
    private static String district(String district) {
        return district.toUpperCase().replace("KERÜLET", "").replace("DISTRICT", "").trim();
    }

    /** The string value of a member, "" when missing or null. */
    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
