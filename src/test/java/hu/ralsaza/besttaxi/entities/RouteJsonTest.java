/*
 * Passes Route.fromJson a Gson object shaped like a backend route and reads it back through the
 * getters. It checks the id, the status, the start date, the start address fields, a null end
 * address and the nested taxi account's name. A second case gives only an id and expects the start
 * date to fall back to a fixed default rather than stay null.
 */
package hu.ralsaza.besttaxi.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route as the backend sends it becomes a Route whose addresses, status, taxi and date are right. */
@RunWith(RobolectricTestRunner.class)
public class RouteJsonTest {

    @Test
    public void routeFromBackendJson() throws Exception {
        // Gson's JsonParser reads leniently, so unquoted keys and single quotes are accepted;
        // addressTo is given as an explicit null.
        JsonObject json = new JsonParser().parse("{id:7, startDate:'2026.12.17 08:30:00', orderStatus:'ACCEPTED',"
                + " orderType:'CLOSEST', paymentType:'CASH', fromFavorites:true, comment:'kapu',"
                + " addressFrom:{city:'Budapest', district:'V. kerület', street:'Váci utca', streetNumber:'5', lat:47.49, lon:19.05},"
                + " addressTo:null, taxiAccount:{id:3, account:{id:4, name:'Kiss Péter'}}}").getAsJsonObject();

        Route route = Route.fromJson(json);

        assertEquals(Long.valueOf(7), route.getId());
        assertEquals("ACCEPTED", route.getOrderStatus());
        // Formatting the date back with the pattern it was written in compares it as text rather
        // than as epoch milliseconds.
        assertEquals("2026.12.17 08:30:00", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(route.getStartDate()));
        assertEquals("Váci utca", route.getStartAddress().getStreet());
        assertEquals("5", route.getStartAddress().getStreetNumber());
        // Floating-point values are not compared exactly, so a small delta is allowed.
        assertEquals(47.49f, route.getStartAddress().getLat(), 0.0001f);
        assertNull(route.getEndAddress());
        assertEquals("Kiss Péter", route.getTaxiAccount().getAccount().getName());
    }

    @Test
    public void missingDateFallsBackToTheDefault() throws Exception {
        // Every field but id is absent.
        Route route = Route.fromJson(new JsonParser().parse("{id:1}").getAsJsonObject());
        assertEquals("1980.01.01 00:00:01", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(route.getStartDate()));
    }
}
