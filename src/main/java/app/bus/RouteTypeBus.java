/*
 * Holds 1 as a compile-time constant for checks on the route type.
 */
package app.bus;

/** Route source code "001" as a number. */
public class RouteTypeBus {
    public static final int ROUTE_TYPE = 1;
}
