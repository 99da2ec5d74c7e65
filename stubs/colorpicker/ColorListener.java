package colorpicker;

/** Stand-in for the colour picker library's result listener. */
public interface ColorListener {
    void onColorSelected(int color);
}
