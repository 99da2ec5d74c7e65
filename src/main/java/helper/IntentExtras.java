package helper;

import android.content.Intent;

public class IntentExtras {

    /** The last argument is not used. */
    public static void putIntExtra(Intent intent, String key, int value, int flag) {
        intent.putExtra(key, value);
    }
}
