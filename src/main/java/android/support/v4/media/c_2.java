package android.support.v4.media;

import java.util.ArrayList;

public final class c_2 {

    public static StringBuilder e(String text) {
        return new StringBuilder(text);
    }

    /** Prints the failure and gives an empty list in place of a result. */
    public static <T> ArrayList<T> g(Throwable throwable) {
        throwable.printStackTrace();
        return new ArrayList<>();
    }
}
