package colorpicker;

/** Stand-in for the colour picker library's text formats. */
public enum ColorFormat {
    HEX
}
