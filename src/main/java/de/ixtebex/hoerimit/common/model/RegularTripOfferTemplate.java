package de.ixtebex.hoerimit.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * Regulärer Fahrtangebot (user will regelmäßig jeden Mo-Fr zur Arbeit fahren)
 *
 */
public class RegularTripOfferTemplate extends BaseEntity {

    /**
     * Declaration order matters. makeWeekdaysListFromHashMap sorts by it, and getWeekdaysString
     * prints in list order.
     */
    public enum Weekday {
        Monday,
        Tuesday,
        Wednesday,
        Thursday,
        Friday,
        Saturday,
        Sunday
    }

    /**
     * Der Fahrer, der die Fahrt anbietet
     */
    @NotNull
    public Person driver;
    /**
     * Zeitpunkt des Angebots/des Eintragens in die DB
     */
    public Date creationDate;
    /**
     * Ausgangspunkt (von hier soll der Fahrer losfahren)
     */
    @NotNull
    public Stop departure;
    /**
     * Zielpunkt (hier will der Fahrer hinfahren)
     */
    @NotNull
    public Stop destination;
    /**
     * Zeitpunkt der Abfahrt
     * Time included! (e.g. 09:30)
     */
    @NotNull
    public Date departureTime;

    @NotNull
    public Date validFrom;

    /**
     * Optionale Felder, für nähere Infos vom User
     */
    public String message;
    public boolean deleted;

    /**
     * Request zu dieser Offer
     */
    public TripRequest relatedRequest;

    @NotNull
    public Date validTo;

    @NotNull
    public List<Weekday> weekdays;

    @Override
    public String toString() {
        // Throws if weekdays is null.
        return super.toString() + String.format("driver %s, departure %s, destination %s, on %s days/week", driver, departure, destination, weekdays.size());
    }

    @JsonIgnore
    public List<Weekday> makeWeekdaysListFromHashMap(Map<Weekday, Boolean> weekdaysMap) {
        List<Weekday> list = new ArrayList<>();
        for (Map.Entry<Weekday, Boolean> entry : weekdaysMap.entrySet()) {
            if (entry.getValue()) {
                Weekday key = entry.getKey();
                list.add(key);

            }
        }
        Collections.sort(list);
        return list;
    }

    @JsonIgnore
    public boolean isValid() {
        return departure != null && destination != null && departureTime != null &&driver != null &&
                validFrom != null && validTo != null && weekdays != null;
    }

    /**
     * The base is departureTime (date and time). validFrom is not read here.
     */
    @JsonIgnore
    public Calendar getMinRequestDate() {
        //return next valid day based on departure time, valid from time and weekdays
        //3 possibilities for "minDate" for requests in the dialog:
        // 1. "minDate"=the valid from date, when valid-from time is after NOW
        // 2. "minDate"= valid from date +1 if valid-from time is at 29.4. 10:00 and current day is 29.4. 10:30
        // 3. "minDate"= NOW, if validfrom time is before "now"

        Calendar now = Calendar.getInstance();
        Calendar minCal = Calendar.getInstance();
        Calendar validFromCal = Calendar.getInstance();
        validFromCal.setTime(departureTime);

        // Same calendar day as now. Example: departure today at 10:00. If now is 10:30, the result
        // is tomorrow at 10:00; if now is 10:20, it is today at 10:00.
        if (justDifferInTime(validFromCal, now)) {
            // Cloned so that adding 30 minutes does not move the base calendar.
            Calendar thirtyMinsAfterValidFrom = (Calendar) validFromCal.clone();
            thirtyMinsAfterValidFrom.add(Calendar.MINUTE, 30);
            if (thirtyMinsAfterValidFrom.compareTo(now) <= 0) {
                minCal = (Calendar) validFromCal.clone();
                minCal.add(Calendar.DATE, 1);
            } else {
                //3+ 30 min still bigger than now -> take valid from!
                minCal = validFromCal;
            }
        } else {
            // Departure lies on an earlier day, so take today with the departure's clock time.
            if (validFromCal.compareTo(now) <= 0) {
                //It is not the same day, but valid from is before now -> take today with the departure time
                minCal = now;
                minCal.set(Calendar.HOUR_OF_DAY, validFromCal.get(Calendar.HOUR_OF_DAY));
                minCal.set(Calendar.MINUTE, validFromCal.get(Calendar.MINUTE));
                minCal.set(Calendar.SECOND, validFromCal.get(Calendar.SECOND));
                minCal.set(Calendar.MILLISECOND, validFromCal.get(Calendar.MILLISECOND));
            } else {
                if (now.compareTo(validFromCal) <= 0) {
                    //it is not the same day, but now is before validFrom
                    minCal = validFromCal;
                }
            }
        }
        // Then moved forward to the first allowed weekday that is no more than 30 minutes in the
        // past.
        return getFirstDayThatMatchesWeekdays(minCal);
    }

    @JsonIgnore
    public Calendar getMaxRequestDate() {
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(validTo);
        return getLastDayThatMatchesWeekdays(maxCal);
    }

    @JsonIgnore
    private boolean justDifferInTime(Calendar validFromCal, Calendar now) {
        // Compares the calendar date only, in the default time zone.
        return (validFromCal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && validFromCal.get(Calendar.MONTH) == now.get(Calendar.MONTH) && validFromCal.get(Calendar.DAY_OF_MONTH) == now.get(
                Calendar.DAY_OF_MONTH));

    }

    @JsonIgnore
    private Calendar getFirstDayThatMatchesWeekdays(Calendar fromDateCal) {
        //return the next day, that has the same weekday using the given calendar as base
        // result has time of the calendar
        List<Integer> calendarWeekdays = getCalendarWeekdaysList();
        //Fahrt darf max 30min in der Vergangenheit liegen
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -30);
        // Mutates the argument. It steps whole days and keeps the time of day. At least one
        // weekday must be set, or this never ends.
        while (calendarWeekdays.contains(fromDateCal.get(Calendar.DAY_OF_WEEK)) == false || fromDateCal.before(now)) {
            fromDateCal.add(Calendar.DATE, 1);
        }
        // Only milliseconds are zeroed. Seconds are kept.
        fromDateCal.set(Calendar.MILLISECOND, 0);

        return fromDateCal;
    }

    @JsonIgnore
    private Calendar getLastDayThatMatchesWeekdays(Calendar toDateCal) {

        List<Integer> calendarWeekdays = getCalendarWeekdaysList();
        // Steps back from validTo to the last allowed weekday and keeps validTo's time of day. At
        // least one weekday must be set.
        while (false == calendarWeekdays.contains(toDateCal.get(Calendar.DAY_OF_WEEK))) {
            toDateCal.add(Calendar.DATE, -1);
        }

        toDateCal.set(Calendar.MILLISECOND, 0);
        return toDateCal;
    }


    @JsonIgnore
    public String getWeekdaysString() {
        StringBuilder sb = new StringBuilder("");
        for (Weekday weekday : weekdays) {
            switch (weekday) {
                case Monday:
                    sb.append("Mo., ");
                    break;
                case Tuesday:
                    sb.append("Di., ");
                    break;
                case Wednesday:
                    sb.append("Mi., ");
                    break;
                case Thursday:
                    sb.append("Do., ");
                    break;
                case Friday:
                    sb.append("Fr., ");
                    break;
                case Saturday:
                    sb.append("Sa., ");
                    break;
                case Sunday:
                    sb.append("So., ");
                    break;
            }
        }
        // remove the trailing ", "
        if (sb.length() >= 2) {
            sb.deleteCharAt(sb.length() - 2);
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @JsonIgnore
    public List<Integer> getCalendarWeekdaysList() {
        // Calendar.SUNDAY=1, Calendar.MONDAY=2,... Calendar.SATURDAY=7
        List<Integer> calendarWeekdays = new ArrayList<>();
        // The result follows this Monday-to-Sunday order. Duplicate entries in weekdays collapse
        // to one.
        if (weekdays.contains(Weekday.Monday)) calendarWeekdays.add(Calendar.MONDAY);
        if (weekdays.contains(Weekday.Tuesday)) calendarWeekdays.add(Calendar.TUESDAY);
        if (weekdays.contains(Weekday.Wednesday)) calendarWeekdays.add(Calendar.WEDNESDAY);
        if (weekdays.contains(Weekday.Thursday)) calendarWeekdays.add(Calendar.THURSDAY);
        if (weekdays.contains(Weekday.Friday)) calendarWeekdays.add(Calendar.FRIDAY);
        if (weekdays.contains(Weekday.Saturday)) calendarWeekdays.add(Calendar.SATURDAY);
        if (weekdays.contains(Weekday.Sunday)) calendarWeekdays.add(Calendar.SUNDAY);
        return calendarWeekdays;
    }

    /**
     * Dates run from the min date to the max date, the end included, capped at 30. Example: a
     * Mon–Fri template spanning 8 weeks yields only the first 30 dates, six weeks.
     */
    @JsonIgnore
    public List<Calendar> getRequestDatesFromNow() {
        //at most 30 dates, to avoid too many requests
        List<Integer> calenderWeekdaysList = getCalendarWeekdaysList();
        Calendar startCal = getMinRequestDate();
        Calendar endCal = getMaxRequestDate();
        List<Calendar> list = new ArrayList<>();

        Calendar iterCal = (Calendar) startCal.clone();
        // compareTo includes the time of day. If the departure time is later than validTo's time,
        // the final day is left out.
        while (iterCal.compareTo(endCal) <= 0 && list.size() < 30) {
            if (calenderWeekdaysList.contains(iterCal.get(Calendar.DAY_OF_WEEK)))
                list.add((Calendar) iterCal.clone());
            iterCal.add(Calendar.DATE, 1);
        }

        return list;
    }


}
