/*
 * Holds 3 as a compile-time constant for checks on the route type.
 */
package app.bus;

/** Route source code "003" as a number. */
public class RouteTypeOther {
    public static final int ROUTE_TYPE = 3;
}
