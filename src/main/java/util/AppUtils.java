/*
 * Stateless static helpers. They map route, vehicle and source codes to text and colours, and
 * format arrival times from second counts. They also look up ringer mode, Data Saver, theme
 * attributes, the keyboard and the saved language. Three comparators sort RouteInfo rows. The
 * comparators share leadingNumber, which turns a field's leading digits into a long and sends
 * fields with no leading digit to the end.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import model.RouteInfo;

/**
 * Small shared helpers: texts for codes, colours, theme, language, keyboard and the sort orders
 * of arrival lists.
 */
public class AppUtils {

    public static boolean isEmpty(RouteInfo vo) {
        // Only null counts as empty. A RouteInfo with blank fields does not.
        return vo == null;
    }

    /** The ringer mode: 0 silent, 1 vibrate, 2 normal (sound and speech allowed). */
    public static int getSoundMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service the mode is treated as normal, which is 2.
        return audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
    }

    /** Whole minutes with the unit, e.g. "3" gives "3분"; empty input gives "". */
    public static String getMinuteText(String minutes) {
        // TextUtils.isEmpty also covers null. Other text is not checked, so any value gets the
        // unit.
        return TextUtils.isEmpty(minutes) ? "" : minutes + "분";
    }

    /** Seconds to arrival as text: under a minute "곧 도착", otherwise whole minutes, e.g. "180" gives "3분". */
    public static String formatArrivalTime(String seconds) {
        if (TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds)) {
            // Non-numeric text such as "START" is returned unchanged, while null or "" gives "".
            return TextUtils.isEmpty(seconds) ? "" : seconds;
        }
        int minutes = Integer.parseInt(seconds) / 60;
        // Integer division truncates: "59" gives 0 and the soon text, and "119" gives "1분".
        return minutes == 0 ? "곧 도착" : minutes + "분";
    }

    public static String getArrivalTimeText(String seconds) {
        // Delegates to formatArrivalTime, so both give the same text.
        return formatArrivalTime(seconds);
    }

    /** Seconds to arrival as whole minutes, e.g. "180" gives "3"; "" when not a number. */
    public static String getMinuteDiff(String seconds) {
        if (TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds)) {
            return "";
        }
        // Truncates: "125" gives "2".
        return String.valueOf(Integer.parseInt(seconds) / 60);
    }

    /** Vehicle type: "1" low floor, "4" double deck, other values no text. */
    public static String getCategoryText(String vehicleType) {
        if ("1".equals(vehicleType)) {
            return "저상";
        } else if ("4".equals(vehicleType)) {
            return "2층";
        }
        return "";
    }

    /** Seat counts of source "002" are free seats, other sources count people on board. */
    public static String getSeatUnit(Context context, String sourceType) {
        return "002".equals(sourceType) ? "석" : "명";
    }

    public static String getCongestionText(String sourceType, String level) {
        // A null check is needed before the switch, because switching on a null string throws.
        // Unknown levels also give "".
        if (level == null) {
            return "";
        }
        switch (level) {
            case "1":
                return "여유";
            case "2":
                return "보통";
            case "3":
                return "혼잡";
            default:
                return "";
        }
    }

    /** Route category: the sticky-header group and the colour of the route number. */
    public static String getRouteTypeName(String routeType) {
        // A null check is needed because a string switch throws on null. Null and unknown codes
        // land in the same group.
        if (routeType == null) {
            return "기타";
        }
        switch (routeType) {
            case "11":
                return "일반";
            case "12":
                return "좌석";
            case "13":
                return "급행";
            case "14":
                return "마을";
            default:
                return "기타";
        }
    }

    /**
     * Uses the same codes as getRouteTypeName, so a group and its colour agree. Each value is a
     * #RRGGBB string that Color.parseColor accepts.
     */
    public static String getRouteTypeColor(String routeType) {
        if (routeType == null) {
            return "#333333";
        }
        switch (routeType) {
            case "11":
                return "#1565C0";
            case "12":
                return "#C62828";
            case "13":
                return "#E65100";
            case "14":
                return "#2E7D32";
            default:
                return "#333333";
        }
    }

    /** Data source: "040" is the city's own bus information service. */
    public static String getServiceName(String sourceType) {
        // The trailing space lets the prefix sit directly before a name.
        return "040".equals(sourceType) ? "강릉 " : "";
    }

    /** Region: "000" marks a metro line, "040" the city's buses. */
    public static String getRegionName(String region) {
        if ("000".equals(region)) {
            return "전철 ";
        } else if ("040".equals(region)) {
            return "강릉 ";
        }
        return "";
    }

    public static boolean isValidColor(String color) {
        // Null and empty text return false before parseColor is tried. Unknown names and malformed
        // hex fall into the catch.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** True when Data Saver restricts this app's background data. */
    public static boolean isDataSavingMode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getRestrictBackgroundStatus exists only from API 24 (N), so older devices always report
        // false.
        return manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used instead.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whole calendar days from one yyyyMMdd date to another. */
    public static long getDayDiff(String from, String to) {
        // A new formatter per call keeps calls from sharing SimpleDateFormat's mutable parse
        // state.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        try {
            // The result is to minus from, truncated to whole days. It is negative when to is
            // earlier, and -1 when either string fails to parse.
            return TimeUnit.MILLISECONDS.toDays(format.parse(to).getTime() - format.parse(from).getTime());
        } catch (ParseException e) {
            return -1;
        }
    }

    public static void applyTheme(Activity activity) {
        // Activity.setTheme only affects views inflated afterwards, so this belongs before the
        // content view is set.
        activity.setTheme(R.style.AppTheme);
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // resolveAttribute follows references because the last argument is true. data holds the
        // colour int when the attribute resolves to a colour.
        return value.data;
    }

    /** The language chosen in the app, or "" for the device's own. */
    public static String getSavedLanguage(Context context) {
        // The default "" means no choice was saved, which LocaleWrapper.wrap treats as keeping the
        // device language.
        return context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_LANGUAGE", "");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String formatDirection(String direction) {
        // Uses string concatenation, so a null direction becomes " null".
        return " " + direction;
    }

    public static String formatSeatCount(String sourceType, String count) {
        // Applies the same unit rule as getSeatUnit, for example "12" with source "002" gives
        // "12석".
        return count + ("002".equals(sourceType) ? "석" : "명");
    }

    public static String getStationCountText(String sourceType, String count) {
        return count + "정류장 전";
    }

    public static String formatRouteNo(String routeNumber) {
        return routeNumber;
    }

    public static String formatId(String stationId) {
        // Null becomes "", and any other id is returned as is.
        return TextUtils.isEmpty(stationId) ? "" : stationId;
    }

    /** Orders by route number, numbers first by their value. */
    public static class RouteComparator implements Comparator<RouteInfo> {
        @Override
        public int compare(RouteInfo a, RouteInfo b) {
            // Orders by leading digits, so "9" comes before "10". "100" and "100-1" tie at 100 and
            // are then ordered by text, so "100" comes first. Routes without a leading digit come
            // last, ordered by text.
            int byNumber = Long.compare(leadingNumber(a.routeNumber), leadingNumber(b.routeNumber));
            return byNumber != 0 ? byNumber : text(a.routeNumber).compareTo(text(b.routeNumber));
        }
    }

    public static class StopIdComparator implements Comparator<RouteInfo> {
        @Override
        public int compare(RouteInfo a, RouteInfo b) {
            // This is a plain text order, so "10" sorts before "9" and a null id sorts first as
            // "".
            return text(a.detailStopId).compareTo(text(b.detailStopId));
        }
    }

    /** Orders by seconds to arrival; rows without a time (START, EMPTY) go last. */
    public static class ArrivalTimeComparator implements Comparator<RouteInfo> {
        @Override
        public int compare(RouteInfo a, RouteInfo b) {
            // Rows without a leading digit get Long.MAX_VALUE and go last. Ties have no tie-break,
            // so a stable sort keeps their input order.
            return Long.compare(leadingNumber(a.arrivalTime1), leadingNumber(b.arrivalTime1));
        }
    }

    private static long leadingNumber(String value) {
        int end = 0;
        // Reads at most 18 digits, so parseLong can never overflow: a long holds every 18-digit
        // number. For example, "12345ab" gives 12345.
        while (value != null && end < value.length() && end < 18 && Character.isDigit(value.charAt(end))) {
            end++;
        }
        // Null, "", or text starting with a non-digit, such as "A1", gives Long.MAX_VALUE.
        return end == 0 ? Long.MAX_VALUE : Long.parseLong(value.substring(0, end));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
