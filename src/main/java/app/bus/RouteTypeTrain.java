/*
 * Holds 2 as a compile-time constant for checks on the route type.
 */
package app.bus;

/** Route source code "002" as a number. */
public class RouteTypeTrain {
    public static final int ROUTE_TYPE = 2;
}
