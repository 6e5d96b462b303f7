/*
 * Contract for choosing the HttpRoute to a target host, given the request's HttpContext.
 * Implementations may throw HttpException.
 */
package app.routing;

import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHost;

import org.apache.hc.core5.http.protocol.HttpContext;

import org.apache.hc.client5.http.HttpRoute;

public interface RoutePlanner {
    HttpRoute determineRoute(HttpHost target, HttpContext context) throws HttpException;
}
