/*
 * Static helpers for finding the target HttpHost of an HTTP request and for completing a host
 * whose port is unset. extractTargetHost uses the request's authority plus scheme first, and falls
 * back to an absolute request URI. withDefaultPort uses a SchemePortResolver to supply the port.
 */
package app.routing;

import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.ProtocolException;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.net.URIAuthority;

import org.apache.hc.client5.http.impl.DefaultSchemePortResolver;

import org.apache.hc.client5.http.SchemePortResolver;

public final class HostUtils {
    /**
     * Returns null for a null request, a relative URI or an unparseable URI. It throws
     * ProtocolException when an authority has no scheme, or when an absolute URI yields no host.
     */
    public static HttpHost extractTargetHost(HttpRequest request) throws ProtocolException {
        if (request == null) {
            return null;
        }
        URIAuthority authority = request.getAuthority();
        // When an authority is present it wins over the URI, and the URI is never consulted.
        if (authority != null) {
            String scheme = request.getScheme();
            if (scheme != null) {
                return new HttpHost(scheme, authority);
            }
            throw new ProtocolException("Protocol scheme is not specified");
        }
        try {
            URI requestUri = request.getUri();
            // A relative URI such as "/path" falls through to the null return.
            if (requestUri.isAbsolute()) {
                HttpHost host = URIUtils.extractHost(requestUri);
                if (host != null) {
                    return host;
                }
                throw new ProtocolException("URI does not specify a valid host name: " + requestUri);
            }
        } catch (URISyntaxException e) {
        }
        return null;
    }

    /**
     * Fills in a port only when none is set (port < 0). A null resolver falls back to
     * DefaultSchemePortResolver. A resolved port of 0 or less leaves the host as given. A null host
     * gives null.
     */
    public static HttpHost withDefaultPort(HttpHost host, SchemePortResolver schemePortResolver) {
        HttpHost result = null;
        if (host != null) {
            result = host;
            if (host.getPort() < 0) {
                if (schemePortResolver == null) {
                    schemePortResolver = DefaultSchemePortResolver.INSTANCE;
                }
                // For example, an "https" host with port -1 resolves to 443 under the default
                // resolver.
                int port = schemePortResolver.resolve(host);
                if (port <= 0) {
                    result = host;
                } else {
                    // The new host keeps only the scheme, host name and resolved port.
                    result = new HttpHost(host.getSchemeName(), host.getHostName(), port);
                }
            }
        }
        return result;
    }
}
