/*
 * Unit tests for the shared trip model. They cover a JSON round trip of an offer with driver,
 * passenger and linked request, and the validity rules when fields are missing. They also check
 * the dates a regular offer yields on its weekdays, and how a service response exposes its first
 * error.
 */
package de.ixtebex.hoerimit.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class ModelTest {

    @Test
    public void offerWithPassengersAndRequestSurvivesJson() throws Exception {
        Person driver = new Person(UUID.randomUUID(), "Dora", "dora@example.org", "Moos", "KN-AB 1", "0170", true);
        Person passenger = new Person(UUID.randomUUID(), "Paul", "paul@example.org", "Iznang");
        TripRequest request = new TripRequest();
        request.id = UUID.randomUUID();
        request.passenger = passenger;
        request.departure = DemoDataBuilder.getStops().get(0);
        request.destination = DemoDataBuilder.getStops().get(1);
        request.departureTime = new Date(1000000L);
        TripOffer offer = new TripOffer();
        offer.id = UUID.randomUUID();
        offer.driver = driver;
        offer.departure = request.departure;
        offer.destination = request.destination;
        offer.departureTime = request.departureTime;
        offer.relatedRequest = request;
        // Adding the passenger lets isPassenger be checked on the copy after the round trip.
        offer.addPassenger(passenger);

        ObjectMapper mapper = new ObjectMapper();
        // Writing with a plain ObjectMapper and reading it back checks that the nested person,
        // stop and request objects survive Jackson without custom configuration.
        TripOffer read = mapper.readValue(mapper.writeValueAsString(offer), TripOffer.class);

        assertEquals(offer.id, read.id);
        // Comparing with equals across separate instances needs Person equality to depend on its
        // values.
        assertEquals(driver, read.driver);
        assertEquals(request.id, read.relatedRequest.id);
        assertEquals(passenger, read.relatedRequest.passenger);
        assertTrue(read.isPassenger(passenger));
        // The driver was never added as a passenger, so the copy must not report it as one.
        assertFalse(read.isPassenger(driver));
        assertTrue(read.isValid());
        assertTrue(read.relatedRequest.isValid());
    }

    @Test
    public void offerAndRequestNeedStopsTimeAndPerson() {
        TripOffer offer = new TripOffer();
        offer.departure = DemoDataBuilder.getStops().get(0);
        offer.destination = DemoDataBuilder.getStops().get(1);
        offer.departureTime = new Date();
        // The offer has stops and a time but no driver or id, so isValid must be false.
        assertFalse(offer.isValid());
        // A null person is simply not a passenger and raises no exception.
        assertFalse(offer.isPassenger(null));
        TripRequest request = new TripRequest();
        request.passenger = new Person(UUID.randomUUID());
        request.departure = offer.departure;
        request.departureTime = offer.departureTime;
        // The request lacks a destination, so it must be invalid.
        assertFalse(request.isValid());
    }

    @Test
    public void regularOfferDatesFallOnItsWeekdaysOnly() {
        RegularTripOfferTemplate template = new RegularTripOfferTemplate();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 1);
        template.departureTime = from.getTime();
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 21);
        template.validTo = to.getTime();
        template.weekdays = Arrays.asList(RegularTripOfferTemplate.Weekday.Monday, RegularTripOfferTemplate.Weekday.Thursday);

        List<Calendar> dates = template.getRequestDatesFromNow();

        // The window from tomorrow to 21 days later spans 22 calendar days. Mondays and Thursdays
        // each occur three times in it, giving 6 dates, or 7 when the extra day is one of them.
        // The range from 5 to 7 tolerates either boundary day being left out.
        assertTrue(dates.size() >= 5 && dates.size() <= 7);
        for (Calendar date : dates) {
            int day = date.get(Calendar.DAY_OF_WEEK);
            assertTrue(day == Calendar.MONDAY || day == Calendar.THURSDAY);
            // A date can fall earlier on the start day itself because of the time of day, so only
            // dates before that whole day fail.
            assertFalse(date.before(from) && !sameDay(date, from));
            assertFalse(date.after(to));
        }
        // The weekdays are rendered as German short names and joined with commas in list order.
        assertEquals("Mo., Do.", template.getWeekdaysString());
    }

    /**
     * Compares calendar days and ignores the time of day.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void serviceResponseReportsItsFirstError() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        de.ixtebex.hoerimit.common.service.AuthenticateResponse response = mapper.readValue(
                "{\"errors\":[{\"key\":\"EMAIL_VERIFICATION_REQUIRED\",\"message\":\"x\"}],\"user\":null,\"sessionId\":null}",
                de.ixtebex.hoerimit.common.service.AuthenticateResponse.class);
        assertTrue(response.hasError());
        assertEquals("EMAIL_VERIFICATION_REQUIRED", response.getFirstError().key);
        // getFirstError works like a getter, yet the serialized JSON must not include it as a
        // property.
        assertFalse(mapper.writeValueAsString(response).contains("firstError"));
        // A response with no errors returns null from getFirstError instead of throwing.
        assertNull(new de.ixtebex.hoerimit.common.service.ServiceResponse().getFirstError());
    }
}
