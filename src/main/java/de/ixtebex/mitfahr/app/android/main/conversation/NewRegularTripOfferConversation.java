/*
 * Keeps the form state for a regular trip offer in one lazily created shared instance. On top of
 * the inherited stops, time and message it holds a validity range and a set of chosen weekdays.
 * initWithRegularTripOffer loads an existing template into this state, and isValid checks that
 * every part is set and that a chosen weekday falls inside the range. createRegularOffer copies
 * the departure time of day onto both ends of the range, builds the template and then calls reset.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate.Weekday;
import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class NewRegularTripOfferConversation extends NewTripConversation {

    private Calendar validFromCal;

    private Calendar validToCal;

    /**
     * Maps each weekday to whether it is chosen. reset leaves it null, so setWeekdaysMap or
     * initWithRegularTripOffer must fill it before isValid can return true.
     */
    HashMap<Weekday, Boolean> weekdaysMap;

    /**
     * This static field is separate from the parent's instance field, so the two getInstance
     * methods hand out different objects.
     */
    private static NewRegularTripOfferConversation instance = null;

    /**
     * reset sets this back to 0. Nothing else in this class reads it.
     */
    public int selectedTabPosition;

    /**
     * The first call only constructs the object and does not run init, so the range and time stay
     * null until reset or the setters fill them.
     */
    public static NewRegularTripOfferConversation getInstance() {

        if (instance == null) {
            instance = new NewRegularTripOfferConversation();
        }

        return instance;
    }


    public Calendar getValidFromCal() {
        return validFromCal;
    }

    public void setValidFromCal(Calendar validFromCal) {
        this.validFromCal = validFromCal;
    }

    public Calendar getValidToCal() {
        return validToCal;
    }

    public void setValidToCal(Calendar validToCal) {
        this.validToCal = validToCal;
    }

    public HashMap<Weekday, Boolean> getWeekdaysMap() {
        return weekdaysMap;
    }

    public void setWeekdaysMap(HashMap<Weekday, Boolean> weekdaysMap) {
        this.weekdaysMap = weekdaysMap;
    }


    @Override
    public boolean isValid() {
        return departure != null && destination != null && validFromCal != null && validToCal != null && departureTimeCal != null && weekdaysMap != null && !noWeekdayMatchesTimeScale();
    }

    @Override
    public void reset() {
        // super.reset already calls init, and that resolves to this class's override, so the range
        // it sets is cleared below and set again by the init call at the end.
        super.reset();

        validFromCal = null;
        validToCal = null;
        weekdaysMap = null;

        selectedTabPosition = 0;
        init();
    }

    @Override
    void init() {
        super.init();

        validFromCal = Calendar.getInstance();
        validToCal = (Calendar) validFromCal.clone();
        // The range defaults to now through the same moment one week later, for example from
        // Monday 14:05 to the following Monday 14:05.
        validToCal.add(Calendar.WEEK_OF_YEAR, 1);

    }

    /**
     * Each date is copied into a fresh Calendar. The message and selectedTabPosition are left
     * unchanged.
     */
    public void initWithRegularTripOffer(RegularTripOfferTemplate regularTripOffer) {
        setDeparture(regularTripOffer.departure);
        setDestination(regularTripOffer.destination);

        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(regularTripOffer.departureTime);
        setDepartureTimeCal(timeCal);

        Calendar validFromCal = Calendar.getInstance();
        validFromCal.setTime(regularTripOffer.validFrom);
        setValidFromCal(validFromCal);

        Calendar validToCal = Calendar.getInstance();
        validToCal.setTime(regularTripOffer.validTo);
        setValidToCal(validToCal);

        setWeekdaysMap(makeWeekdaysMapFromList(regularTripOffer.weekdays));
    }

    private HashMap<Weekday, Boolean> makeWeekdaysMapFromList(List<Weekday> weekdays) {
        // Starting from a map with all seven days set to false means days missing from the list
        // read as false. A day listed twice is simply set to true again.
        HashMap<Weekday, Boolean> map = initWeekdaysMap();

        for (Weekday weekday : weekdays) {
            map.put(weekday, true);
        }

        return map;
    }

    private HashMap<Weekday, Boolean> initWeekdaysMap() {
        HashMap<Weekday, Boolean> map = new HashMap<Weekday, Boolean>();

        Weekday[] weekdays = new Weekday[]{Weekday.Monday, Weekday.Tuesday, Weekday.Wednesday, Weekday.Thursday, Weekday.Friday, Weekday.Saturday, Weekday.Sunday};

        for (int i = 0; i < 7; i++) {
            map.put(weekdays[i], false);
        }
        return map;
    }


    @Override
    public boolean isDepartureDateValid(Calendar date) {
        boolean result = false;

        if (date != null) {
            date.set(Calendar.HOUR_OF_DAY, departureTimeCal.get(Calendar.HOUR_OF_DAY));
            date.set(Calendar.MINUTE, departureTimeCal.get(Calendar.MINUTE));
            Calendar nowCal = Calendar.getInstance();

            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.SECOND, 0);

            DateTime now = new DateTime(nowCal.getTime());
            DateTime timeToCompare = new DateTime(date.getTime());
            result = timeToCompare.isAfter(now);
        }
        return result;
    }


    /**
     * getDepartureTimeCal, getValidFromCal and getValidToCal return the stored objects, so each
     * temp edits the field directly. The departure time, validFromCal and validToCal must all be
     * set before this is called.
     */
    public RegularTripOfferTemplate createRegularOffer() {
        RegularTripOfferTemplate regularOffer = new RegularTripOfferTemplate();

        regularOffer.driver = AppConstants.currentUser;

        regularOffer.departure = getDeparture();
        regularOffer.destination = getDestination();

        // The departure takes its date from validFrom, and both range ends then take its time of
        // day. Example: a departure of 07:30 and validFrom on the 10th at 14:05 give a departure
        // of the 10th at 07:30 and a validFrom of the 10th at 07:30.
        Calendar temp = getDepartureTimeCal();
        temp.set(Calendar.DAY_OF_MONTH, getValidFromCal().get(Calendar.DAY_OF_MONTH));
        temp.set(Calendar.MONTH, getValidFromCal().get(Calendar.MONTH));
        temp.set(Calendar.YEAR, getValidFromCal().get(Calendar.YEAR));

        setDepartureTimeCal(temp);

        temp = getValidFromCal();
        temp.set(Calendar.HOUR_OF_DAY, getDepartureTimeCal().get(Calendar.HOUR_OF_DAY));
        temp.set(Calendar.MINUTE, getDepartureTimeCal().get(Calendar.MINUTE));
        temp.set(Calendar.SECOND, getDepartureTimeCal().get(Calendar.SECOND));


        setValidFromCal(temp);

        temp = getValidToCal();
        temp.set(Calendar.HOUR_OF_DAY, getDepartureTimeCal().get(Calendar.HOUR_OF_DAY));
        temp.set(Calendar.MINUTE, getDepartureTimeCal().get(Calendar.MINUTE));
        temp.set(Calendar.SECOND, getDepartureTimeCal().get(Calendar.SECOND));

        setValidToCal(temp);

        regularOffer.departureTime = getDepartureTimeCal().getTime();
        regularOffer.validFrom = getValidFromCal().getTime();
        regularOffer.validTo = getValidToCal().getTime();
        regularOffer.message = getMessage() != null ? getMessage().trim() : null;

        regularOffer.weekdays = regularOffer.makeWeekdaysListFromHashMap(weekdaysMap);

        // getTime returns new Date objects, so this reset does not change the times already stored
        // in the template.
        reset();
        return regularOffer;
    }


    /**
     * Returns true when none of the chosen weekdays occurs between validFrom and validTo. It
     * expects all seven keys to be present, as initWeekdaysMap provides, because a missing key
     * would fail when the value is unboxed.
     */
    private boolean noWeekdayMatchesTimeScale() {
        boolean result;
        if (noWeekdayIsChosen()) {
            result = true;
        } else if (everyWeekdayIsChosen()) {
            result = false;
        } else {
            Calendar oneWeekAfterStart = (Calendar) validFromCal.clone();
            oneWeekAfterStart.add(Calendar.WEEK_OF_YEAR, 1);

            // A range of a full week or more contains every weekday, so any chosen day matches. A
            // range from Monday 10:00 to the next Monday 10:00 counts as a full week.
            if (oneWeekAfterStart.compareTo(validToCal) <= 0) {
                result = false;
            } else {
                Calendar iterCal = (Calendar) validFromCal.clone();
                Calendar compareCal = (Calendar) validToCal.clone();

                // Giving the end the start's time of day makes the day-by-day loop include the
                // last calendar day whatever its clock time.
                compareCal.set(Calendar.HOUR_OF_DAY, validFromCal.get(Calendar.HOUR_OF_DAY));
                compareCal.set(Calendar.MINUTE, validFromCal.get(Calendar.MINUTE));
                compareCal.set(Calendar.SECOND, validFromCal.get(Calendar.SECOND));
                compareCal.set(Calendar.MILLISECOND, validFromCal.get(Calendar.MILLISECOND));

                while (iterCal.compareTo(compareCal) <= 0) {
                    // Calendar numbers the days of the week from Sunday as 1 through Saturday as
                    // 7. Example: from Friday to Sunday with only Monday chosen, the loop visits
                    // Friday, Saturday and Sunday and returns true.
                    if (iterCal.get(Calendar.DAY_OF_WEEK) == 2) {
                        if (weekdaysMap.get(Weekday.Monday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 3) {
                        if (weekdaysMap.get(Weekday.Tuesday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 4) {
                        if (weekdaysMap.get(Weekday.Wednesday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 5) {
                        if (weekdaysMap.get(Weekday.Thursday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 6) {
                        if (weekdaysMap.get(Weekday.Friday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 7) {
                        if (weekdaysMap.get(Weekday.Saturday)) {
                            return false;
                        }
                    } else if (iterCal.get(Calendar.DAY_OF_WEEK) == 1) {
                        if (weekdaysMap.get(Weekday.Sunday)) {
                            return false;
                        }
                    }
                    iterCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                result = true;
            }
        }

        return result;
    }

    private boolean noWeekdayIsChosen() {
        boolean result = true;
        for (Boolean chosen : weekdaysMap.values()) {
            if (chosen) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean everyWeekdayIsChosen() {
        for (Boolean chosen : weekdaysMap.values()) {
            if (!chosen) {
                return false;
            }
        }
        return true;
    }
}
