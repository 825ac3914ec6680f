/*
 * Date and time helpers: parsing "yyyy-MM-dd HH:mm" text, testing whether an "HH:mm" time falls
 * inside a range that may cross midnight, prefixing a time with today's or tomorrow's date, and
 * building a record id from the stored district id, a timestamp, the device's ANDROID_ID, the
 * clock and a random UUID. Each formatter is created inside the method that uses it and works in
 * the device's default time zone.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DateTimeHelper {
    private static DateTimeHelper instance = new DateTimeHelper();

    private DateTimeHelper() {
    }

    /**
     * Throws if start exceeds the length, e.g. a device id shorter than 10 characters.
     */
    private static String substringFrom(String text, int start) {
        return text.substring(start, text.length());
    }

    private static String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddhhmmssMs", Locale.US);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    public static DateTimeHelper getInstance() {
        if (instance == null) {
            instance = new DateTimeHelper();
        }
        return instance;
    }

    public Date parseDateTime(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Starts as the current time, which is what comes back when parsing fails.
        Date date = new Date();
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("HardwareIds")
    public String generateDeviceId(Context context) {
        // device id
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        //current time
        long currentMillis = System.currentTimeMillis();
        //timestamp
        String timestamp = currentTimestamp();

        //district code
        String districtCode = AppPreferences.getInstance(context).getString("admindistrictid");

        // A district id that was never stored comes back empty, so the id then starts with the
        // timestamp.
        String millisText = String.valueOf(currentMillis);


        // Drops the first four digits of the epoch milliseconds; a 13-digit value leaves its last
        // 9 digits.
        String millisTail = substringFrom(millisText, 4);

        UUID uuid = UUID.randomUUID();

        String randomUUIDString = uuid.toString();


        //truncated from deviceid
        String deviceIdTail = substringFrom(deviceId, 10);

        // Id is district, timestamp, device id from index 10, trailing clock digits, then the
        // random UUID, so ids made within the same millisecond still differ.
        String finalId = districtCode + timestamp + deviceIdTail + millisTail + randomUUIDString;
        // DebugLog.logError does nothing while logging is switched off, so nothing is printed
        // here.
        DebugLog.logError("FINAL ID ID : ", finalId);
        return finalId;
    }

    /**
     * Returns true only when current lies strictly between start and end, and all three must be
     * zero-padded "HH:mm" from 00:00 to 23:59, else false. The ends are excluded: with 09:00 to
     * 17:00, both 09:00 and 17:00 give false, and an equal start and end never match.
     */
    public boolean isWithinTimeRange(String timeRangeStart, String timeRangeEnd, String currentTimeString) {
        try {
            boolean validFormat = timeRangeStart.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$")
                    && timeRangeEnd.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$")
                    && currentTimeString.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$");

            if (!validFormat) {
                return false;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

            // Each time parses onto the same base day, so only hours and minutes count in the
            // comparison.
            Date startDate = dateFormat.parse(timeRangeStart);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);

            Date currentDate = dateFormat.parse(currentTimeString);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(currentDate);

            Date endDate = dateFormat.parse(timeRangeEnd);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);


            // A range whose end sorts before its start crosses midnight, e.g. 22:00 to 02:00; end
            // moves a day ahead, and current too when it is past midnight (before start), so both
            // 23:00 and 01:00 are true.
            if (timeRangeEnd.compareTo(timeRangeStart) < 0) {
                // The string test above works because the format check guarantees equal-width,
                // zero-padded values, so text order equals time order.
                endCal.add(Calendar.DAY_OF_MONTH, 1);
                if (currentTimeString.compareTo(timeRangeStart) < 0) currentCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            Date actualTime = currentCal.getTime();
            return (actualTime.after(startCal.getTime()) &&
                    actualTime.before(endCal.getTime()));
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
            // Reached when parsing fails after the format check, giving false just like a bad
            // format.
            return false;
        }
    }

    /*
     * Prefixes the given time with today's date, or with
     * tomorrow's date when sameDay is false.
     * */
    public String combineWithDate(String time, boolean sameDay) {
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        if (sameDay) {
            date = calendar.getTime();
        } else {
            // Adding by DAY_OF_YEAR rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            date = calendar.getTime();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = dateFormat.format(date);
        String justDate = currentDate + " " + time;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        try {
            // The round trip through a lenient parse normalizes the time: "9:5" becomes "09:05",
            // and an out-of-range "24:30" rolls into the next day.
            Date testDate = dateFormat.parse(justDate);
            return dateFormat.format(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Input that can't be read as a time returns null rather than a string.
            return null;
        }
    }
}
