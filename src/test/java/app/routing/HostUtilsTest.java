/*
 * Plain JUnit tests, with no Robolectric, of where extractTargetHost finds the target host of an
 * HttpCore 5 request and when withDefaultPort fills in a port. The second argument of
 * withDefaultPort is a function from host to port; null stands for the scheme's standard port.
 */
package app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.message.BasicHttpRequest;
import org.junit.Test;

public class HostUtilsTest {

    @Test
    public void extractTargetHostFromAuthorityOrAbsoluteUriAndAuthorityWithoutSchemeIsAnError() throws Exception {
        BasicHttpRequest withAuthority = new BasicHttpRequest("GET", new HttpHost("https", "localhost", 8443), "/users");
        // Scheme, host and port of the authority must all carry over into an equal HttpHost.
        assertEquals(new HttpHost("https", "localhost", 8443), HostUtils.extractTargetHost(withAuthority));

        // No authority, but an absolute request URI (as a proxy receives it).
        BasicHttpRequest absolute = new BasicHttpRequest("GET", "/");
        // The request has no authority; only its path holds the absolute URI.
        absolute.setPath("http://localhost:8080/users");
        assertEquals(new HttpHost("http", "localhost", 8080), HostUtils.extractTargetHost(absolute));

        // A relative path with no authority, and a null request, both give null rather than an
        // error.
        assertNull(HostUtils.extractTargetHost(new BasicHttpRequest("GET", "/users")));
        assertNull(HostUtils.extractTargetHost(null));

        BasicHttpRequest noScheme = new BasicHttpRequest("GET", new HttpHost("localhost"), "/users");
        // The authority stays but the request's scheme is cleared, the case here that throws
        // ProtocolException.
        noScheme.setScheme(null);
        assertThrows(ProtocolException.class, () -> HostUtils.extractTargetHost(noScheme));
    }

    @Test
    public void withDefaultPortFillsOnlyAMissingPort() {
        // -1 marks a missing port.
        HttpHost https = new HttpHost("https", "localhost", -1);
        // With no resolver the scheme decides the port: 443 for https, 80 for http.
        assertEquals(443, HostUtils.withDefaultPort(https, null).getPort());
        assertEquals(80, HostUtils.withDefaultPort(new HttpHost("http", "localhost", -1), null).getPort());
        // A positive answer from the resolver wins over the scheme default.
        assertEquals(8443, HostUtils.withDefaultPort(https, host -> 8443).getPort());
        // A resolved port of 0 or less, or a port already set, leaves the host as given.
        assertSame(https, HostUtils.withDefaultPort(https, host -> 0));
        HttpHost set = new HttpHost("http", "localhost", 8080);
        // The resolver's 9090 is ignored because 8080 is already set, and the same instance comes
        // back.
        assertSame(set, HostUtils.withDefaultPort(set, host -> 9090));
        // A null host gives null, even with no resolver.
        assertNull(HostUtils.withDefaultPort(null, null));
    }
}
