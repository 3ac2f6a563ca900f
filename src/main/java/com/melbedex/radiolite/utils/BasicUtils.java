package com.melbedex.radiolite.utils;

import java.util.Calendar;

public class BasicUtils {

    /**
     * Gives the Calendar.DAY_OF_WEEK of an English weekday name, in any case, as the schedule
     * writes it; 0 for any other text.
     */
    public static int getDay(String dayName) {
        switch (dayName.toLowerCase()) {
            case "sunday":
                return Calendar.SUNDAY;
            case "monday":
                return Calendar.MONDAY;
            case "tuesday":
                return Calendar.TUESDAY;
            case "wednesday":
                return Calendar.WEDNESDAY;
            case "thursday":
                return Calendar.THURSDAY;
            case "friday":
                return Calendar.FRIDAY;
            case "saturday":
                return Calendar.SATURDAY;
            default:
                return 0;
        }
    }
}
