/*
 * Holds the shared form state for a new single trip, which is two stops, a date, a time of day and
 * a message, and turns it into a TripRequest or TripOffer. The date and the time of day are kept
 * in separate calendars and merged by getDepartureDate. Both create methods call reset afterwards,
 * and reset runs init again so the date and time default to the next quarter hour.
 * newTripConversationSetter can replace the shared instance.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class NewTripConversation {

    protected Stop departure;

    protected Stop destination;

    /**
     * This calendar supplies the day of the departure, while departureTimeCal supplies its hour
     * and minute.
     */
    private Calendar departureDateCal;

    protected Calendar departureTimeCal;

    private String message = null;

    public final static int DEPARTURE_STOP = 1;
    public final static int DESTINATION_STOP = 2;

    protected static NewTripConversation instance = null;


    public static NewTripConversation getInstance() {
        if (instance == null) {
            instance = new NewTripConversation();
        }
        return instance;
    }

    public static void newTripConversationSetter(NewTripConversation newTripConversation) {
        instance = newTripConversation;
    }

    /**
     * This writes the hour and minute into departureDateCal itself, so the stored date calendar
     * changes on each call. Seconds and milliseconds keep the values departureDateCal already had.
     * It returns null unless both calendars are set.
     */
    public Date getDepartureDate() {
        Date time;
        if (departureTimeCal != null && departureDateCal != null) {
            departureDateCal.set(Calendar.HOUR_OF_DAY, departureTimeCal.get(Calendar.HOUR_OF_DAY));
            departureDateCal.set(Calendar.MINUTE, departureTimeCal.get(Calendar.MINUTE));
            time = departureDateCal.getTime();
        } else {
            time = null;
        }
        return time;
    }

    public Stop getDestination() {
        return destination;
    }

    public void setDestination(Stop destination) {
        this.destination = destination;
    }

    public Stop getDeparture() {
        return departure;
    }

    public void setDeparture(Stop departure) {
        this.departure = departure;
    }

    public Calendar getDepartureTimeCal() {
        return departureTimeCal;
    }

    public void setDepartureTimeCal(Calendar departureTimeCal) {
        this.departureTimeCal = departureTimeCal;
    }

    public Calendar getDepartureDateCal() {
        return departureDateCal;
    }

    public void setDepartureDateCal(Calendar departureDateCal) {
        this.departureDateCal = departureDateCal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isValid() {
        return departure != null && destination != null && getDepartureDate() != null;
    }

    public void reset() {
        departure = null;
        destination = null;
        departureDateCal = null;
        departureTimeCal = null;

        message = null;

        init();
    }

    void init() {
        departureDateCal = Calendar.getInstance();

        Date initialTime = getInitialTime();

        departureTimeCal = Calendar.getInstance();
        departureTimeCal.setTime(initialTime);
        // After 23:45 the initial time lies on the next day, and so does the date.
        departureDateCal.setTime(initialTime);
    }

    /**
     * No driver is set on the request, unlike in createOffer. The state is cleared by reset after
     * the values are copied.
     */
    public TripRequest createRequest() {
        TripRequest request = new TripRequest();
        request.departure = getDeparture();
        request.destination = getDestination();
        request.departureTime = getDepartureDate();

        request.message = getMessage() != null ? getMessage().trim() : null;

        reset();
        return request;
    }

    public TripOffer createOffer() {
        TripOffer offer = new TripOffer();
        offer.departure = getDeparture();
        offer.destination = getDestination();
        offer.departureTime = getDepartureDate();

        offer.message = getMessage() != null ? getMessage().trim() : null;
        offer.driver = AppConstants.currentUser;

        reset();
        return offer;
    }

    /**
     * Rounds up to the next quarter hour, where an exact quarter also moves up. So 10:07 gives
     * 10:15, 10:15 gives 10:30 and 10:50 gives 11:00. From 23:45 on it gives 00:00 of the next
     * day.
     */
    public Date getInitialTime() {
        Calendar c = Calendar.getInstance();

        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        final LocalTime initialTime;
        if (minute < 15) {
            initialTime = new LocalTime(hour, 15);
        } else if (minute < 30) {
            initialTime = new LocalTime(hour, 30);

        } else if (minute < 45) {
            initialTime = new LocalTime(hour, 45);
        } else {
            // LocalTime wraps past midnight, so at 23:50 this gives 00:00, which the return line
            // then moves to the next day.
            initialTime = new LocalTime(hour, 0).plusHours(1);
        }

        return initialTime.toDateTimeToday().plusDays(hour == 23 && minute >= 45 ? 1 : 0).toDate();

    }


    /**
     * This joins the candidate hour and minute to the stored date on a fresh Calendar, so the
     * argument is not changed, and it needs departureDateCal to be set. Example: with today stored
     * and the time now 14:00, 13:30 returns false and 14:30 returns true.
     */
    public boolean isDepartureTimeValid(Calendar time) {
        boolean result;
        if (time == null) {
            result = false;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(departureDateCal.getTime());
            cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            DateTime timeToCompare = new DateTime(cal.getTime());
            DateTime now = new DateTime();
            result = timeToCompare.isAfter(now);
        }
        return result;
    }

    /**
     * This overwrites the hour and minute of the Calendar passed in and compares the result with
     * the current instant. It needs departureTimeCal to be set.
     */
    public boolean isDepartureDateValid(Calendar date) {
        boolean result;
        if (date == null) {
            result = false;
        } else {
            date.set(Calendar.HOUR_OF_DAY, departureTimeCal.get(Calendar.HOUR_OF_DAY));
            date.set(Calendar.MINUTE, departureTimeCal.get(Calendar.MINUTE));
            DateTime timeToCompare = new DateTime(date.getTime());
            DateTime now = new DateTime();
            result = timeToCompare.isAfter(now);
        }
        return result;
    }
}
