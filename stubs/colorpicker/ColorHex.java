package colorpicker;

/** Stand-in for the colour picker library's hex formatter. */
public class ColorHex {

    public static String format(int color, boolean withAlpha) {
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
