package app.routing;

import route.RouteInfo;

public interface ConnectionComparator {
    int compare(RouteInfo first, RouteInfo second);
}
