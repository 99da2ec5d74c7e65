package androidx.appcompat.widget;

import android.content.Context;

public final class v_2 {

    /** prefix followed by the string resource. */
    public static String d(Context context, int resId, StringBuilder prefix) {
        return prefix.append(context.getString(resId)).toString();
    }
}
