package colormode;

/** Stand-in for the colour picker library's colour modes. */
public enum ColorMode {
    ARGB
}
