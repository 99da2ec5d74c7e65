package helper;

import android.content.Context;

public class MessageFormatter {

    /** prefix, then the string resource, then suffix. */
    public static String appendString(Context context, int resId, StringBuilder prefix, String suffix) {
        return prefix.append(context.getString(resId)).append(suffix).toString();
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
