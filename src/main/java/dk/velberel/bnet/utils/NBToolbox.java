package dk.velberel.bnet.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers, grouped by topic in static nested classes.
 */
public final class NBToolbox {

    private NBToolbox() {
    }

    /**
     * Date parsing and formatting.
     */
    public static final class DateUtil {

        /** The date format the server uses in JSON, e.g. 2024-03-01T08:30:00. */
        public static final String JSON_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

        private DateUtil() {
        }

        /**
         * Formats a date with the pattern in the app's locale. A null date gives null.
         */
        public static String datePickerDateString(Date date, String pattern) {
            if (date == null) {
                return null;
            }
            return new SimpleDateFormat(pattern, localeOrDefault(LocaleUtils.getAppLocale())).format(date);
        }

        /**
         * Parses a server date that starts with yyyy-MM-dd'T'HH:mm:ss; anything after the seconds
         * (fractions, zone) is ignored. Null, empty or unparsable input gives null.
         */
        public static Date ParseJSONDate(String value) {
            if (value == null || value.isEmpty()) {
                return null;
            }
            try {
                return new SimpleDateFormat(JSON_DATE_PATTERN, Locale.US).parse(value);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * A calendar set to the given day at 00:00:00.000. The month is zero-based.
         */
        public static Calendar getSetCalendar(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day, 0, 0, 0);
            return calendar;
        }

        /**
         * Formats the calendar's time with the pattern in the locale.
         */
        public static String getFormattedDateStringFromCalendar(String pattern, Locale locale, Calendar calendar) {
            return new SimpleDateFormat(pattern, localeOrDefault(locale)).format(calendar.getTime());
        }

        /**
         * Formats the calendar's date in the locale's own style (e.g. {@link DateFormat#MEDIUM}).
         */
        public static String getDeviceLocaleFormattedDateString(int style, Locale locale, Calendar calendar) {
            return DateFormat.getDateInstance(style, localeOrDefault(locale)).format(calendar.getTime());
        }

        private static Locale localeOrDefault(Locale locale) {
            return locale != null ? locale : Locale.getDefault();
        }
    }
}
