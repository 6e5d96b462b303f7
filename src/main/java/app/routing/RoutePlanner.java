package app.routing;

import http.HttpException;
import http.HttpHost;

import org.apache.hc.core5.http.protocol.HttpContext;

import route.Route;

public interface RoutePlanner {
    Route determineRoute(HttpHost target, HttpContext context) throws HttpException;
}
