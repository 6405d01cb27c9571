/*
 * Replacement of the app's own HTTP backend, for tests and the start command
 * (alone: mvn -q exec:java -Dexec.mainClass=backend.Backend -Dexec.args=PORT; tests: Backend.start() on a free loopback port).
 * It serves what the app's requests send and read (requests.BestTaxiRequestFactory / BestTaxiRequestType) under
 * /besttaxi: POST form fields, object values as JSON text, answers in the envelope
 * {errResult:{errorCount}, resultData:{...}, broadCastMessages:[...]}, a JSESSIONID session (403 without one, 405
 * without androidApplicationVersion), pictures and two static pages. The work is done for real on the Store.
 * SMS and e-mail are not sent: activation codes and new passwords are printed on System.out. Pushes go to the
 * Store's outbox. Under /pmgw/ it also stands in for the payment gateway, which never takes a payment.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.Store.Account;
import backend.Store.Favorite;
import backend.Store.Rank;
import backend.Store.Route;
import backend.Store.Taxi;

import static backend.Store.str;

public final class Backend {

    /** Taxis are offered and counted within this radius (km) of the pick-up point. */
    public static final int RADIUS_KM = 5;
    /** Credit one accepted route costs. */
    public static final int ROUTE_CREDIT = 1;
    /** Wrong activation codes allowed before the app's "limit" answer. */
    public static final int ACTIVATION_TRIES = 5;
    /** A working taxi whose position is older than this many minutes is not offered. */
    public static final int POSITION_MINUTES = 10;

    /** Paths that need no session (the ones the app calls before login or registration, and logout). */
    private static final List<String> OPEN = Arrays.asList("login", "logout", "isLoggedIn", "register", "check",
            "account/forgottenPassword", "carBrand/getAll", "car/checkLicencePlate");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private Backend(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on a free loopback port. */
    public static Backend start() throws IOException {
        return new Backend(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port() + "/besttaxi, payment gateway stand-in on http://127.0.0.1:"
                + backend.port() + "/pmgw/");
    }

    /** One request's parameters (query string and form body), session and exchange. */
    private static final class Call {
        final Map<String, String> params = new HashMap<>();
        HttpExchange exchange;
        String session;
        Account me;

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        JsonObject json(String name) {
            String v = str(name).trim();
            return v.isEmpty() || v.equals("null") ? null : new JsonParser().parse(v).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), p = path.replaceFirst("^/besttaxi/", "").replaceAll("/$", "");
            Call c = new Call();
            c.exchange = ex;
            parse(ex.getRequestURI().getRawQuery(), c.params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), c.params);
            if (path.startsWith("/pmgw/")) {
                synchronized (store) {
                    body = gateway(path.substring(6), c);
                }
                type = path.startsWith("/pmgw/Start") ? "text/html; charset=UTF-8" : type;
            } else if (!path.startsWith("/besttaxi/")) {
                status = 404;
            } else if (p.matches("static/[a-z]+\\.html") && Files.exists(Paths.get(Store.DATA + p))) {
                type = "text/html; charset=UTF-8";
                body = Files.readAllBytes(Paths.get(Store.DATA + p));
            } else if (p.equals("picture/get") || p.equals("picture/getMini")) {
                // Pictures go to a logged-in session only: the app's image downloader sends the session cookie.
                boolean session = cookie(ex) != null && store.sessions.containsKey(cookie(ex));
                body = session ? store.pictures.getOrDefault(Long.parseLong(c.str("id").trim()), body) : body;
                status = !session ? 403 : body.length == 0 ? 404 : 200;
                type = "image/jpeg";
            } else {
                synchronized (store) {
                    c.session = cookie(ex);
                    c.me = c.session == null ? null : store.sessions.get(c.session);
                    // The app's own re-login after a 403 sends only the credentials, without the version.
                    status = !p.equals("login") && c.str("androidApplicationVersion").isEmpty() ? 405 : c.me == null && !OPEN.contains(p) ? 403 : 200;
                    JsonObject errResult = o("errorCount", 0), result = null;
                    try {
                        result = status == 200 ? api(p, c) : null;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        errResult = o("errorCount", 1, "errors", array(o("message", String.valueOf(e))));
                        result = new JsonObject();
                    }
                    status = status == 200 && result == null ? 404 : status;
                    body = status != 200 ? body : o("errResult", errResult, "resultData", result,
                            "broadCastMessages", c.me == null ? new JsonArray() : unseenBroadcasts(c.me)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String p, Call c) {
        Account me = c.me;
        return switch (p) {
            case "isLoggedIn" -> me == null ? o("isLoggedIn", false) : o("isLoggedIn", true, "accountId", me.id, "accountType", me.accountType);
            case "login" -> login(c);
            case "logout" -> {
                if (me != null) {
                    store.sessions.remove(c.session);
                    endWork(me);
                }
                yield o("isLoggedIn", false);
            }
            case "check" -> o("email", free(c.str("email"), me, "email"), "username", free(c.str("username"), me, "username"),
                    "phoneNumber", free(c.str("phoneCountryCode") + c.str("phoneNumberEnding"), me, "phone"));
            case "register" -> register(c);
            case "activation/activate" -> activate(me, c.str("activationCode").trim());
            case "activation/resendActivationCode" -> saved(() -> newActivationCode(me));
            case "account/forgottenPassword" -> forgottenPassword(c.str("email").trim());
            case "account/get" -> o("account", accountJson(me));
            case "account/modify" -> o("saved", modifyAccount(me, c.json("account"), c.json("picture")));
            case "account/changePassword" -> c.str("newPassword").isEmpty() || !c.str("oldPassword").equalsIgnoreCase(me.password)
                    ? o("saved", false) : saved(() -> me.password = c.str("newPassword"));
            case "account/inactivate" -> saved(() -> {
                me.active = false;
                store.sessions.values().removeIf(a -> a == me);
                endWork(me);
            });
            case "account/getCredit" -> o("credit", me.credit);
            case "geo/gpsToAddress" -> store.reverse(c.json("address").get("lat").getAsFloat(), c.json("address").get("lon").getAsFloat());
            case "geo/addressToGps" -> store.resolve(c.json("address")) == null ? o() : store.resolve(c.json("address"));
            case "carBrand/getAll" -> store.cars;
            case "car/get" -> carJson(taxi(me).car);
            // Also asked during a driver's registration, before there is an account.
            case "car/checkLicencePlate" -> o("licencePlateNumber", plateFree(str(c.json("car"), "licencePlateNumber"), me == null ? null : me.taxi));
            case "car/modify" -> carModify(taxi(me), c.json("car"), c.json("picture"));
            case "permit/get" -> o("permit", taxi(me).permitPicture == null ? JsonNull.INSTANCE : o("picture", taxi(me).permitPicture));
            case "permit/add" -> {
                Long picture = store.addPicture(c.json("picture"));
                taxi(me).permitPicture = picture != null ? picture : taxi(me).permitPicture;
                yield o("saved", picture != null);
            }
            case "taxiAccount/get" -> {
                JsonObject taxi = taxiJson(taxi(me), me, null, null);
                taxi.addProperty("activated", activated(me.taxi));
                yield o("taxiAccount", with(taxi, "driverPermit", me.taxi.permitPicture == null ? null : o("picture", me.taxi.permitPicture)));
            }
            case "taxiAccount/modify" -> taxiModify(taxi(me), c.json("taxiAccount"), c.json("picture"));
            case "taxiAccount/setPosWorking" -> saved(() -> taxi(me).posWorking = Boolean.parseBoolean(c.str("working")));
            case "taxiAccount/updatePosition" -> saved(() -> {
                taxi(me).lat = c.json("address").get("lat").getAsFloat();
                me.taxi.lon = c.json("address").get("lon").getAsFloat();
                me.taxi.positionLastUpdated = new Date();
                me.taxi.working = true;
            });
            case "taxiAccount/endWork" -> saved(() -> endWork(taxi(me).account));
            case "taxiAccount/getAllNearby" -> nearby(me, c.json("route"));
            case "taxiAccount/getAllInRange" -> taxiCount(me, c);
            case "route/validate" -> validate(me, c.json("route"));
            case "route/order" -> order(me, c.json("route"));
            case "route/getAll" -> routeLists(me, true);
            case "route/poll" -> routeLists(me, false);
            case "route/getAllRankable" -> o("routeList", routeLists(me, true).get("routeRankableList"));
            case "route/getLastRoutes" -> lastRoutes();
            case "route/getAllFromLastHour" -> lastHour();
            case "route/accept" -> accept(me, route(c));
            case "route/meet" -> meet(me, route(c));
            case "route/arrived" -> arrived(me, route(c));
            case "route/reject" -> reject(me, route(c), "DRIVER_SUSPENDED");
            case "route/rejectForNotThere" -> reject(me, route(c), "NOT_THERE");
            case "route/storno" -> storno(me, route(c));
            case "route/suspendConfirm" -> suspendConfirm(me, c.json("route") == null ? store.routes : route(c) == null ? List.of() : List.of(route(c)));
            case "route/arrivedResponse" -> arrivedResponse(me, route(c), c.str("mins"));
            case "rank/rankRoute" -> rank(me, c.json("rank"));
            case "favoriteAddress/add" -> saveFavoriteAddress(me, null, c.json("address"), c.str("name"));
            case "favoriteAddress/modify" -> {
                JsonObject f = c.json("favoriteAddress");
                Favorite fav = mine(store.favoriteAddresses, me, id(f));
                yield fav == null ? o("saved", false) : saveFavoriteAddress(me, fav, f.getAsJsonObject("address"), str(f, "name"));
            }
            case "favoriteAddress/remove" -> o("saved", store.favoriteAddresses.remove(mine(store.favoriteAddresses, me, id(c.json("favoriteAddress")))));
            case "favoriteAddress/getAll" -> o("favoriteAddressList", array(store.favoriteAddresses.stream().filter(f -> f.account == me)
                    .map(f -> o("id", f.id, "name", f.name, "address", f.address)).toArray(JsonElement[]::new)));
            case "favoriteTaxi/add" -> addTaxi(me, store.favoriteTaxis, id(c.json("taxiAccount")), "DUPLICATE");
            case "blockedTaxi/add" -> addTaxi(me, store.blockedTaxis, id(c.json("taxiAccount")), "BLOCKED");
            case "favoriteTaxi/remove" -> o("saved", store.favoriteTaxis.remove(mine(store.favoriteTaxis, me, id(c.json("favoriteTaxi")))));
            case "blockedTaxi/remove" -> o("saved", store.blockedTaxis.remove(mine(store.blockedTaxis, me, id(c.json("blockedTaxi")))));
            case "favoriteTaxi/getAllWithBlocked" -> o("favoriteTaxiList", taxiList(me, store.favoriteTaxis), "blockedTaxiList", taxiList(me, store.blockedTaxis));
            case "camera/getAll" -> {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.cameras) {
                    JsonObject cam = e.getAsJsonObject();
                    list.add(o("id", cam.get("id"), "name", cam.get("name"), "address", o("lat", cam.get("lat"), "lon", cam.get("lon"))));
                }
                yield o("cameraList", list);
            }
            case "error/addAll" -> {
                JsonArray saved = new JsonArray();
                for (JsonElement e : new JsonParser().parse(c.str("errorMessageList")).getAsJsonArray()) {
                    store.errorMessages.add(with(e.getAsJsonObject(), "accountId", me.id));
                    saved.add(o("clientId", e.getAsJsonObject().get("clientId")));
                }
                yield o("saved", true, "errorMessageList", saved);
            }
            case "broadcastMessage/getAll" -> o("broadcastMessageList", unseenBroadcasts(me));
            case "broadcastMessage/seenAll" -> saved(() -> store.broadcasts.forEach(b -> b.seenBy.add(me.id)));
            case "operator/get" -> o("account", store.operator);
            case "invoice/get" -> o("invoicingData", me.invoicingData == null ? JsonNull.INSTANCE : me.invoicingData);
            case "invoice/add" -> c.json("invoicingData") == null ? o("saved", false) : saved(() -> me.invoicingData =
                    with(c.json("invoicingData"), "id", me.invoicingData != null ? me.invoicingData.get("id").getAsLong() : store.newId()));
            case "payment/getAllPackages" -> o("paymentPackageList", store.packages);
            case "payment/getGeneratedKey/pgwt" -> paymentKey(me, id(c.json("paymentPackage")));
            case "payment/finalizePayment/pgwt" -> finalizePayment(me, c.str("transactionId"));
            default -> null;
        };
    }

    private static JsonObject saved(Runnable change) {
        change.run();
        return o("saved", true);
    }

    private static void endWork(Account a) {
        if (a.taxi != null) {
            a.taxi.working = false;
        }
    }

    // ---- accounts

    private JsonObject login(Call c) {
        JsonObject account = c.json("account"), social = c.json("socialAccount");
        Account found = null;
        String email = str(account, "email"), socialId = str(social, "socialId");
        for (Account a : store.accounts) {
            if (!email.isEmpty() ? email.equalsIgnoreCase(a.email) && a.password != null && a.password.equalsIgnoreCase(str(account, "password"))
                    : !socialId.isEmpty() && socialId.equals(a.socialId) && str(social, "secretKey").equals(a.socialSecretKey)) {
                found = a.active ? a : found;
            }
        }
        if (found == null) {
            return o("isLoggedIn", false);
        }
        newSession(c, found);
        return o("isLoggedIn", true, "accountId", found.id, "accountType", found.accountType, "isActivated", found.activated);
    }

    private JsonObject register(Call c) {
        JsonObject j = c.json("account"), social = c.json("socialAccount"), car = c.json("car"), taxi = c.json("taxiAccount");
        if (j == null || str(j, "email").isEmpty()
                || (str(j, "password").isEmpty() && str(social, "socialId").isEmpty())
                || !free(str(j, "email"), null, "email") || !free(str(j, "username"), null, "username")
                || !free(str(j, "phoneCountryCode") + str(j, "phoneNumberEnding"), null, "phone")) {
            return o("isLoggedIn", false);
        }
        Account a = new Account();
        a.id = store.newId();
        a.accountType = "DRIVER".equals(str(j, "accountType")) ? "DRIVER" : "PASSENGER";
        a.name = str(j, "name");
        a.nickname = opt(j, "nickname");
        a.username = opt(j, "username");
        a.email = str(j, "email");
        a.password = str(j, "password");
        a.phoneCountryCode = str(j, "phoneCountryCode");
        a.phoneNumberEnding = str(j, "phoneNumberEnding");
        a.gender = opt(j, "gender");
        a.registrationCode = opt(j, "registrationCode");
        if (social != null) {
            a.socialId = opt(social, "socialId");
            a.socialSecretKey = opt(social, "secretKey");
            a.socialType = opt(social, "type");
        }
        Long picture = store.addPicture(c.json("picture"));
        if (a.accountType.equals("DRIVER")) {
            a.taxi = new Taxi();
            a.taxi.id = store.newId();
            a.taxi.account = a;
            taxiModify(a.taxi, taxi, null);
            // The picture sent with a car is the car's.
            if (car != null) {
                carModify(a.taxi, car, null);
                a.taxi.car.picture = picture;
            }
        }
        a.picture = a.taxi != null && a.taxi.car != null ? null : picture;
        newActivationCode(a);
        store.accounts.add(a);
        newSession(c, a);
        return o("isLoggedIn", true, "accountId", a.id, "accountType", a.accountType);
    }

    private void newSession(Call c, Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes) {
            session.append(String.format("%02X", b));
        }
        store.sessions.put(session.toString(), a);
        c.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
    }

    /** True when no other active account uses the value (an empty value is free). */
    private boolean free(String value, Account me, String field) {
        return value.trim().isEmpty() || store.accounts.stream().noneMatch(a -> a != me && a.active && value.trim().equalsIgnoreCase(
                field.equals("email") ? a.email : field.equals("username") ? a.username : a.phoneCountryCode + a.phoneNumberEnding));
    }

    /** The SMS carrying the code is not sent: the code is printed and kept in the account. */
    private void newActivationCode(Account a) {
        a.activationCode = 1000 + random.nextInt(9000);
        a.activationTries = 0;
        System.out.println("[backend] SMS to " + a.phoneCountryCode + a.phoneNumberEnding + ": activation code " + a.activationCode);
    }

    private JsonObject activate(Account me, String code) {
        if (me.activated) {
            return o("saved", true, "isActivated", true);
        }
        if (me.activationTries >= ACTIVATION_TRIES) {
            return o("saved", false, "isActivated", false, "limit", true);
        }
        if (code.equals(String.valueOf(me.activationCode))) {
            me.activated = true;
            return o("saved", true, "isActivated", true);
        }
        me.activationTries++;
        return o("saved", false, "isActivated", false);
    }

    /** The new password is not mailed: it is printed; its hash (SHA-256 hex, as the app hashes) is kept. */
    private JsonObject forgottenPassword(String email) {
        Account a = store.findByEmail(email);
        if (a == null || email.isEmpty()) {
            return o("saved", false);
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        a.password = sha256(password.toString());
        System.out.println("[backend] e-mail to " + a.email + ": new password " + password);
        return o("saved", true);
    }

    private boolean modifyAccount(Account a, JsonObject j, JsonObject picture) {
        if (j != null) {
            String email = str(j, "email"), phone = str(j, "phoneCountryCode") + str(j, "phoneNumberEnding");
            if (!free(email, a, "email") || (j.has("phoneNumberEnding") && !free(phone, a, "phone"))) {
                return false;
            }
            a.name = j.has("name") ? str(j, "name") : a.name;
            a.nickname = j.has("nickname") ? opt(j, "nickname") : a.nickname;
            a.email = email.isEmpty() ? a.email : email;
            a.gender = j.has("gender") ? opt(j, "gender") : a.gender;
            if (j.has("phoneNumberEnding") && !phone.equals(a.phoneCountryCode + a.phoneNumberEnding)) {
                a.phoneCountryCode = str(j, "phoneCountryCode");
                a.phoneNumberEnding = str(j, "phoneNumberEnding");
                a.activated = false;
                newActivationCode(a);
            }
        }
        if (picture != null) {
            a.picture = store.addPicture(picture);
        }
        return true;
    }

    private JsonObject taxiModify(Taxi t, JsonObject j, JsonObject picture) {
        if (j != null) {
            t.hasPos = j.has("hasPos") ? bool(j, "hasPos") : t.hasPos;
            t.incognito = j.has("incognito") ? bool(j, "incognito") : t.incognito;
            t.posWorking = j.has("posWorking") ? bool(j, "posWorking") : t.posWorking;
        }
        return o("saved", modifyAccount(t.account, j == null ? null : j.getAsJsonObject("account"), picture));
    }

    private JsonObject accountJson(Account a) {
        float sum = 0;
        int count = 0;
        for (Rank r : store.ranks) {
            if (r.to == a) {
                sum += r.rank;
                count++;
            }
        }
        return o("id", a.id, "name", a.name, "nickname", a.nickname, "username", a.username, "email", a.email,
                "phoneCountryCode", a.phoneCountryCode, "phoneNumberEnding", a.phoneNumberEnding, "gender", a.gender,
                "registrationDate", a.registrationDate, "active", a.active, "accountType", a.accountType,
                "rank", count == 0 ? 0f : sum / count, "rankCount", count, "picture", a.picture);
    }

    private JsonObject rankInfo(Account p) {
        int done = 0, notThere = 0, stornoed = 0;
        for (Route r : store.routes) {
            if (r.passenger == p) {
                done += r.meetDate != null ? 1 : 0;
                notThere += "NOT_THERE".equals(r.suspendCause) ? 1 : 0;
                stornoed += "STORNOED".equals(r.suspendCause) ? 1 : 0;
            }
        }
        JsonArray ranks = new JsonArray();
        for (int i = store.ranks.size() - 1; i >= 0 && ranks.size() < 5; i--) {
            Rank r = store.ranks.get(i);
            if (r.to == p) {
                ranks.add(o("rank", r.rank, "comment", r.comment, "recordDate", r.recordDate));
            }
        }
        return o("done", done, "notThere", notThere, "stornoed", stornoed, "ranks", ranks);
    }

    // ---- taxis and cars

    private static Taxi taxi(Account me) {
        if (me.taxi == null) {
            throw new IllegalStateException("not a driver");
        }
        return me.taxi;
    }

    /** A driver is approved once the profile picture, the car picture and the permit are uploaded. */
    private static boolean activated(Taxi t) {
        return t.account.picture != null && t.car != null && t.car.picture != null && t.permitPicture != null;
    }

    private static boolean working(Taxi t) {
        return t.working && t.lat != null && t.positionLastUpdated != null
                && new Date().getTime() - t.positionLastUpdated.getTime() < POSITION_MINUTES * 60000L;
    }

    private JsonObject taxiJson(Taxi t, Account viewer, Float lat, Float lon) {
        return o("id", t.id, "lat", t.lat, "lon", t.lon,
                "distance", lat == null || t.lat == null ? null : (float) Store.distance(lat, lon, t.lat, t.lon),
                "positionLastUpdated", t.positionLastUpdated, "isFavorite", listed(store.favoriteTaxis, viewer, t) != null,
                "hasPos", t.hasPos, "posWorking", t.posWorking, "incognito", t.incognito,
                "account", accountJson(t.account), "car", t.car == null ? null : carJson(t.car));
    }

    private JsonObject carJson(Store.Car car) {
        String brand = null, type = null, make = null;
        for (JsonElement b : store.cars.getAsJsonArray("carBrands")) {
            for (JsonElement ty : b.getAsJsonObject().getAsJsonArray("carTypeList")) {
                if (car.carType != null && ty.getAsJsonObject().get("id").getAsLong() == car.carType) {
                    brand = str(b.getAsJsonObject(), "name");
                    type = str(ty.getAsJsonObject(), "name");
                }
            }
        }
        for (JsonElement m : store.cars.getAsJsonArray("carMakes")) {
            if (car.carMake != null && m.getAsJsonObject().get("id").getAsLong() == car.carMake) {
                make = str(m.getAsJsonObject(), "makeValue");
            }
        }
        return o("id", car.id, "passengerNumber", car.passengerNumber, "licencePlateNumber", car.licencePlateNumber, "year", car.year,
                "carBrand", brand, "carType", type, "carMake", make, "picture", car.picture);
    }

    private static void applyCar(Store.Car car, JsonObject j) {
        car.passengerNumber = j.has("passengerNumber") ? (Integer) j.get("passengerNumber").getAsInt() : car.passengerNumber;
        car.year = j.has("year") ? (Integer) j.get("year").getAsInt() : car.year;
        car.licencePlateNumber = j.has("licencePlateNumber") ? str(j, "licencePlateNumber") : car.licencePlateNumber;
        car.carType = j.has("carType") ? (Long) id(j.get("carType")) : car.carType;
        car.carMake = j.has("carMake") ? (Long) id(j.get("carMake")) : car.carMake;
    }

    private boolean plateFree(String plate, Taxi mine) {
        return store.accounts.stream().noneMatch(a -> a.taxi != null && a.taxi != mine && a.active && a.taxi.car != null
                && plate.equalsIgnoreCase(a.taxi.car.licencePlateNumber));
    }

    private JsonObject carModify(Taxi t, JsonObject j, JsonObject picture) {
        if (t.car == null) {
            t.car = new Store.Car();
            t.car.id = store.newId();
        }
        if (j != null) {
            applyCar(t.car, j);
        }
        if (picture != null) {
            t.car.picture = store.addPicture(picture);
        }
        return o("saved", true);
    }

    /** Taxis that may get the route: approved, working and near, not blocked or refusing, fitting the order. */
    private List<Taxi> candidates(Account passenger, Route r) {
        List<Taxi> list = new ArrayList<>();
        float lat = r.addressFrom.get("lat").getAsFloat(), lon = r.addressFrom.get("lon").getAsFloat();
        for (Account a : store.accounts) {
            Taxi t = a.taxi;
            if (t == null || !a.active || !a.activated || !activated(t) || !working(t) || r.rejectedBy.contains(t.id)
                    || listed(store.blockedTaxis, passenger, t) != null
                    || (r.fromFavorites && listed(store.favoriteTaxis, passenger, t) == null)
                    || ("CARD".equals(r.paymentType) && !(t.hasPos && t.posWorking))
                    || (r.passengerNumber != null && t.car != null && t.car.passengerNumber != null && t.car.passengerNumber < r.passengerNumber)
                    || Store.distance(lat, lon, t.lat, t.lon) > RADIUS_KM * 1000) {
                continue;
            }
            list.add(t);
        }
        list.sort(Comparator.comparingDouble(t -> Store.distance(lat, lon, t.lat, t.lon)));
        return list;
    }

    /** The taxis a passenger may choose from: the candidates, incognito ones hidden. */
    private JsonObject nearby(Account me, JsonObject route) {
        Route r = newRoute(me, route);
        return o("taxiAccountList", array(r == null ? new JsonElement[0] : candidates(me, r).stream().filter(t -> !t.incognito)
                .map(t -> taxiJson(t, me, r.addressFrom.get("lat").getAsFloat(), r.addressFrom.get("lon").getAsFloat())).toArray(JsonElement[]::new)));
    }

    private JsonObject taxiCount(Account me, Call c) {
        Float lat = c.str("lat").isEmpty() ? me.taxi == null ? null : me.taxi.lat : Float.valueOf(c.str("lat"));
        Float lon = c.str("lon").isEmpty() ? me.taxi == null ? null : me.taxi.lon : Float.valueOf(c.str("lon"));
        int count = 0;
        for (Account a : store.accounts) {
            if (lat != null && a.taxi != null && a.taxi != me.taxi && a.active && working(a.taxi) && !a.taxi.incognito
                    && Store.distance(lat, lon, a.taxi.lat, a.taxi.lon) <= RADIUS_KM * 1000) {
                count++;
            }
        }
        return o("count", count, "radius", RADIUS_KM);
    }

    // ---- routes

    /** A route from the app's order JSON, its addresses geocoded; null when the start is unknown. */
    private Route newRoute(Account me, JsonObject j) {
        Route r = new Route();
        r.passenger = me;
        r.addressFrom = store.resolve(j.getAsJsonObject("addressFrom"));
        r.addressTo = j.has("addressTo") ? store.resolve(j.getAsJsonObject("addressTo")) : null;
        r.orderType = str(j, "orderType").isEmpty() ? "CLOSEST" : str(j, "orderType");
        r.paymentType = str(j, "paymentType").isEmpty() ? "CASH" : str(j, "paymentType");
        r.comment = j.has("comment") ? str(j, "comment") : null;
        r.fromFavorites = bool(j, "fromFavorites");
        r.passengerNumber = j.has("passengerNumber") ? (Integer) j.get("passengerNumber").getAsInt() : null;
        r.startDate = date(str(j, "startDate"));
        return r.addressFrom == null ? null : r;
    }

    private JsonObject validate(Account me, JsonObject j) {
        Route r = newRoute(me, j);
        JsonObject route = o("startDate", str(j, "startDate"), "orderType", j.get("orderType"), "paymentType", j.get("paymentType"),
                "fromFavorites", j.get("fromFavorites"), "comment", j.get("comment"), "passengerNumber", j.get("passengerNumber"));
        // An unknown start goes back as it came, without id and coordinates, which the app reports as a bad start address.
        route.add("addressFrom", r != null ? r.addressFrom : j.get("addressFrom"));
        JsonObject to = j.has("addressTo") ? store.resolve(j.getAsJsonObject("addressTo")) : null;
        if (to != null) {
            route.add("addressTo", to);
        }
        Taxi taxi = j.has("taxiAccount") ? store.findTaxi(id(j.getAsJsonObject("taxiAccount"))) : null;
        if (taxi != null && r != null) {
            route.add("taxiAccount", taxiJson(taxi, me, r.addressFrom.get("lat").getAsFloat(), r.addressFrom.get("lon").getAsFloat()));
        }
        return o("route", route, "hasRoute", store.routes.stream().anyMatch(open -> open.passenger == me
                && ("WAITING".equals(open.status) || "ACCEPTED".equals(open.status))));
    }

    private JsonObject order(Account me, JsonObject j) {
        Route r = newRoute(me, j);
        if (r == null || !me.activated || "DEMO".equals(me.accountType)) {
            return o("saved", false);
        }
        Long chosen = "LIST".equals(r.orderType) && j.has("taxiAccount") ? (Long) id(j.getAsJsonObject("taxiAccount")) : null;
        r.taxi = dispatch(me, r, chosen);
        if (r.taxi == null) {
            return o("saved", false, "taxiAccount", false);
        }
        r.id = store.newId();
        r.status = "WAITING";
        store.routes.add(r);
        return o("saved", true);
    }

    /** CLOSEST: the nearest candidate; BEST: the best ranked (then nearest); LIST: the chosen taxi if it is a candidate. */
    private Taxi dispatch(Account passenger, Route r, Long chosen) {
        Taxi best = null;
        float bestRank = -1;
        for (Taxi t : candidates(passenger, r)) {
            float rank = accountJson(t.account).get("rank").getAsFloat();
            if ("LIST".equals(r.orderType) ? chosen != null && t.id == chosen
                    : "BEST".equals(r.orderType) ? rank > bestRank : best == null) {
                best = t;
                bestRank = rank;
            }
        }
        return best;
    }

    private JsonObject routeJson(Route r, Account viewer) {
        boolean driver = r.taxi != null && viewer.taxi == r.taxi;
        String status = r.status.equals("RANKABLE") && (driver ? r.driverRank : r.passengerRank) != null ? "ENDED" : r.status;
        JsonObject o = o("id", r.id, "orderDate", r.orderDate, "startDate", r.startDate, "fromFavorites", r.fromFavorites,
                "orderType", r.orderType, "orderStatus", status, "addressFrom", r.addressFrom, "addressTo", r.addressTo,
                "comment", r.comment, "suspendCause", r.suspendCause, "paymentType", r.paymentType, "passengerNumber", r.passengerNumber,
                "account", accountJson(r.passenger));
        // An offer carries no taxi: the driver's own moving position would make the same offer look new on every poll.
        if (r.taxi != null && !r.status.equals("WAITING")) {
            o.add("taxiAccount", taxiJson(r.taxi, viewer, r.addressFrom.get("lat").getAsFloat(), r.addressFrom.get("lon").getAsFloat()));
        }
        if (driver) {
            o.add("accountRouteInfo", rankInfo(r.passenger));
        }
        return o;
    }

    private JsonObject routeLists(Account me, boolean all) {
        JsonArray waiting = new JsonArray(), accepted = new JsonArray(), suspended = new JsonArray(), rankable = new JsonArray(), ended = new JsonArray();
        for (int i = store.routes.size() - 1; i >= 0; i--) {
            Route r = store.routes.get(i);
            boolean driver = me.taxi != null && r.taxi == me.taxi;
            if ((!driver && r.passenger != me) || r.status.equals("DELETED")) {
                continue;
            }
            JsonObject json = routeJson(r, me);
            switch (r.status) {
                case "WAITING" -> waiting.add(json);
                case "ACCEPTED" -> accepted.add(json);
                case "SUSPENDED" -> (r.confirmBy.equals(driver ? "DRIVER" : "PASSENGER") ? suspended : ended).add(json);
                case "RANKABLE" -> ((driver ? r.driverRank : r.passengerRank) == null ? rankable : ended).add(json);
                default -> ended.add(json);
            }
        }
        JsonObject result = o("routeWaitingList", waiting, "routeAcceptedList", accepted, "routeSuspendedList", suspended);
        if (all) {
            result.add("routeRankableList", rankable);
            result.add("routeEndedList", ended);
        }
        return result;
    }

    private JsonObject lastRoutes() {
        JsonArray list = new JsonArray();
        for (int i = store.routes.size() - 1; i >= 0 && list.size() < 20; i--) {
            Route r = store.routes.get(i);
            if (!r.status.equals("DELETED")) {
                String number = str(r.addressFrom, "streetNumber");
                list.add(o("id", r.id, "startDate", r.startDate, "addressFrom", str(r.addressFrom, "street")
                        + (number.isEmpty() ? "" : " " + number) + ", " + str(r.addressFrom, "district")));
            }
        }
        return o("routeList", list);
    }

    private JsonObject lastHour() {
        return o("routeDoneList", array(store.routes.stream().filter(r -> new Date().getTime() - r.orderDate.getTime() < 3600000L)
                .map(r -> o("id", r.id, "startDate", r.startDate, "addressFrom", o("lat", r.addressFrom.get("lat"), "lon", r.addressFrom.get("lon"))))
                .toArray(JsonElement[]::new)));
    }

    private Route route(Call c) {
        JsonObject j = c.json("route");
        return j == null ? null : store.findRoute(id(j));
    }

    private static boolean drives(Account me, Route r) {
        return r != null && me.taxi != null && r.taxi == me.taxi;
    }

    /** Accepting spends ROUTE_CREDIT; "credit":false means none left for the next one (saved) or not enough for this one. */
    private JsonObject accept(Account me, Route r) {
        if (!drives(me, r) || !r.status.equals("WAITING")) {
            return o("saved", false);
        }
        if (me.credit < ROUTE_CREDIT) {
            return o("saved", false, "credit", false);
        }
        me.credit -= ROUTE_CREDIT;
        r.status = "ACCEPTED";
        push(r.passenger, "ACCEPTED", r, null);
        return o("saved", true, "route", routeJson(r, me), "credit", me.credit < ROUTE_CREDIT ? false : null);
    }

    private JsonObject meet(Account me, Route r) {
        if (!drives(me, r) || !r.status.equals("ACCEPTED")) {
            return o("saved", false);
        }
        r.status = "RANKABLE";
        r.meetDate = new Date();
        return o("saved", true, "route", routeJson(r, me));
    }

    private JsonObject arrived(Account me, Route r) {
        if (!drives(me, r) || !r.status.equals("ACCEPTED")) {
            return o("saved", false);
        }
        push(r.passenger, "ARRIVED", r, null);
        return o("saved", true);
    }

    /** A refused offer goes on to the next taxi (not for a chosen one); an accepted route is suspended for the passenger. */
    private JsonObject reject(Account me, Route r, String cause) {
        if (!drives(me, r) || !(r.status.equals("ACCEPTED") || (r.status.equals("WAITING") && cause.equals("DRIVER_SUSPENDED")))) {
            return o("saved", false);
        }
        Taxi next = null;
        if (r.status.equals("WAITING")) {
            r.rejectedBy.add(r.taxi.id);
            next = r.orderType.equals("LIST") ? null : dispatch(r.passenger, r, null);
        }
        if (next != null) {
            r.taxi = next;
        } else {
            r.status = "SUSPENDED";
            r.suspendCause = cause;
            r.confirmBy = "PASSENGER";
            push(r.passenger, "SUSPENDED", r, null);
        }
        return o("saved", true, "route", routeJson(r, me));
    }

    private JsonObject storno(Account me, Route r) {
        if (r == null || r.passenger != me || !(r.status.equals("WAITING") || r.status.equals("ACCEPTED"))) {
            return o("saved", false);
        }
        r.suspendCause = "STORNOED";
        if (r.status.equals("WAITING")) {
            r.status = "DELETED";
        } else {
            r.status = "SUSPENDED";
            r.confirmBy = "DRIVER";
            push(r.taxi.account, "REJECTED", r, null);
        }
        return o("saved", true);
    }

    /** The side a suspension waits for confirms it and the route ends (without a route given: all of them). */
    private JsonObject suspendConfirm(Account me, List<Route> routes) {
        boolean saved = false;
        for (Route r : routes) {
            String role = drives(me, r) ? "DRIVER" : r.passenger == me ? "PASSENGER" : "";
            if (r.status.equals("SUSPENDED") && role.equals(r.confirmBy)) {
                r.status = "ENDED";
                saved = true;
            }
        }
        return o("saved", saved);
    }

    private JsonObject arrivedResponse(Account me, Route r, String mins) {
        if (r == null || r.passenger != me || !r.status.equals("ACCEPTED")) {
            return o("saved", false);
        }
        push(r.taxi.account, "ARRIVEDRESPONSE", r, Integer.valueOf(mins.trim()));
        return o("saved", true);
    }

    private void push(Account to, String message, Route r, Integer mins) {
        store.pushes.add(new Store.Push("bt_" + to.id, o("message", message, "routeId", r.id, "mins", mins).toString()));
    }

    /** A passenger rates with four bars (their mean is the driver's rank), a driver with one; rated by both, the route ends. */
    private JsonObject rank(Account me, JsonObject j) {
        Route r = store.findRoute(id(j.getAsJsonObject("route")));
        boolean driver = drives(me, r);
        if (r == null || !r.status.equals("RANKABLE") || (!driver && r.passenger != me) || (driver ? r.driverRank : r.passengerRank) != null) {
            return o("saved", false);
        }
        Rank rank = new Rank();
        rank.id = store.newId();
        rank.from = me;
        rank.to = driver ? r.passenger : r.taxi.account;
        rank.route = r;
        rank.comment = j.has("comment") ? str(j, "comment") : null;
        rank.rank = driver ? j.get("rank").getAsFloat()
                : (j.get("speed").getAsFloat() + j.get("accuracy").getAsFloat() + j.get("friendliness").getAsFloat() + j.get("car").getAsFloat()) / 4;
        store.ranks.add(rank);
        if (driver) {
            r.driverRank = rank;
        } else {
            r.passengerRank = rank;
        }
        r.status = r.driverRank != null && r.passengerRank != null ? "ENDED" : r.status;
        return o("saved", true);
    }

    // ---- favourites

    private JsonObject saveFavoriteAddress(Account me, Favorite fav, JsonObject address, String name) {
        JsonObject resolved = store.resolve(address);
        if (resolved == null) {
            return o("saved", false, "isValid", true, "cause", "A cím nem található");
        }
        for (Favorite f : store.favoriteAddresses) {
            if (f.account == me && f != fav && f.address == resolved) {
                return o("saved", false, "isFavorite", true);
            }
        }
        if (fav == null) {
            fav = new Favorite();
            fav.id = store.newId();
            fav.account = me;
            store.favoriteAddresses.add(fav);
        }
        fav.name = name;
        fav.address = resolved;
        return o("saved", true);
    }

    private JsonObject addTaxi(Account me, List<Favorite> list, long taxiId, String duplicateCause) {
        Taxi t = store.findTaxi(taxiId);
        if (t == null) {
            return o("saved", false);
        }
        if (listed(list, me, t) != null) {
            return o("saved", false, "cause", duplicateCause);
        }
        if (list == store.blockedTaxis) {
            store.favoriteTaxis.remove(listed(store.favoriteTaxis, me, t));
        }
        Favorite f = new Favorite();
        f.id = store.newId();
        f.account = me;
        f.taxi = t;
        list.add(f);
        return o("saved", true);
    }

    private static Favorite listed(List<Favorite> list, Account me, Taxi t) {
        return list.stream().filter(f -> f.account == me && f.taxi == t).findFirst().orElse(null);
    }

    private static Favorite mine(List<Favorite> list, Account me, long id) {
        return list.stream().filter(f -> f.account == me && f.id == id).findFirst().orElse(null);
    }

    private JsonArray taxiList(Account me, List<Favorite> list) {
        return array(list.stream().filter(f -> f.account == me).map(f -> o("id", f.id, "taxiAccount", taxiJson(f.taxi, me, null, null)))
                .toArray(JsonElement[]::new));
    }

    private JsonArray unseenBroadcasts(Account me) {
        return array(store.broadcasts.stream().filter(b -> !b.seenBy.contains(me.id))
                .map(b -> o("id", b.id, "recordDate", b.recordDate, "message", b.message)).toArray(JsonElement[]::new));
    }

    // ---- payments

    private JsonObject paymentKey(Account me, long packageId) {
        taxi(me);
        for (JsonElement e : store.packages) {
            if (e.getAsJsonObject().get("id").getAsLong() == packageId) {
                Store.PaymentOrder order = new Store.PaymentOrder();
                order.generatedKey = "BT" + store.newId() + "-" + (100000 + random.nextInt(900000));
                order.account = me;
                order.paymentPackage = e.getAsJsonObject();
                store.paymentOrders.add(order);
                return o("saved", true, "paymentOrder", o("generatedKey", order.generatedKey));
            }
        }
        return o("saved", false);
    }

    /** Adds the package's credit only for a transaction the gateway reports paid, once. */
    private JsonObject finalizePayment(Account me, String transactionId) {
        Store.GatewayTransaction tx = store.gatewayTransactions.get(transactionId);
        for (Store.PaymentOrder order : store.paymentOrders) {
            if (tx != null && tx.paid && order.account == me && !order.finalized && order.generatedKey.equals(tx.orderId)
                    && tx.amount == order.paymentPackage.get("grossPrice").getAsInt()) {
                order.finalized = true;
                me.credit += order.paymentPackage.get("credit").getAsInt();
                return o("saved", true, "credit", me.credit);
            }
        }
        return o("saved", false, "credit", me.credit);
    }

    /**
     * Stand-in for the payment gateway (hu.raltatro.paymentgateway.android): POST .../api/rest/ with method=Init opens
     * a transaction, GET Start?TransactionId= sends the page on to pmgw://android, and method=Result always answers
     * ERROR (not paid), which PMGWActivity reports as a failure.
     */
    private byte[] gateway(String path, Call c) {
        JsonObject in = c.json("json"), answer;
        if (path.startsWith("Start")) {
            return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"0;url=pmgw://android\"></head>"
                    + "<body><p>Payment gateway stand-in: no payment is taken.</p><a href=\"pmgw://android\">Back to the app</a>"
                    + "<script>window.location.href='pmgw://android';</script></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (c.str("method").equals("Init")) {
            Store.GatewayTransaction tx = new Store.GatewayTransaction();
            tx.transactionId = Long.toHexString(random.nextLong()) + Long.toHexString(store.newId());
            tx.orderId = str(in, "OrderId");
            tx.userId = str(in, "UserId");
            tx.amount = in != null && in.has("Amount") ? in.get("Amount").getAsInt() : 0;
            store.gatewayTransactions.put(tx.transactionId, tx);
            answer = o("ResultCode", "SUCCESSFUL", "TransactionId", tx.transactionId);
        } else {
            Store.GatewayTransaction tx = store.gatewayTransactions.get(str(in, "TransactionId"));
            answer = o("ResultCode", "ERROR", "ResultMessage", "The payment was not completed (stand-in gateway: no payment is taken)",
                    "TransactionId", str(in, "TransactionId"), "OrderId", tx == null ? null : tx.orderId, "UserId", tx == null ? null : tx.userId);
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers

    /** A JSON object from name/value pairs; null values are left out. */
    static JsonObject o(Object... pairs) {
        return with(new JsonObject(), pairs);
    }

    /** Adds name/value pairs to the object; null values are left out. */
    static JsonObject with(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof Date) {
                o.addProperty(k, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format((Date) v));
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        Arrays.stream(elements).forEach(array::add);
        return array;
    }

    /** The id of {"id":n}, or the number itself. */
    private static long id(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("missing id");
        }
        return e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong();
    }

    /** The string value of a member, null when missing or empty. */
    private static String opt(JsonObject o, String key) {
        return str(o, key).isEmpty() ? null : str(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim().substring(11);
                }
            }
        }
        return null;
    }
}
