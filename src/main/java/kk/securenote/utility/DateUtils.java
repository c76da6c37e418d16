package kk.securenote.utility;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

    /** Date and time of a list row in the device's locale, e.g. "Mar 5, 2024 9:30 AM". */
    public static String formatDisplayDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
