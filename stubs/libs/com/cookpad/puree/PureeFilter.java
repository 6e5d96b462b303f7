/*
 * Stand-in for Puree (com.cookpad.puree), which no registry serves: only the members this app
 * calls. A filter rewrites a serialized log record before its output emits it.
 */
package com.cookpad.puree;

public interface PureeFilter {
    String apply(String jsonLog);
}
