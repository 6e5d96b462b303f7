/*
 * Contract for ordering two HTTP routes, returning a comparator-style int.
 */
package app.routing;

import org.apache.hc.client5.http.RouteInfo;

public interface ConnectionComparator {
    int compare(RouteInfo first, RouteInfo second);
}
