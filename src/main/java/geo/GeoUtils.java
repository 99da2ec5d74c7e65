/*
 * Converts degrees to radians; for example, 180 gives π.
 */
package geo;

public class GeoUtils {

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }
}
