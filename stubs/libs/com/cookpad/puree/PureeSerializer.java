/*
 * Stand-in for Puree (com.cookpad.puree), which no registry serves: only the members this app
 * calls. A serializer turns a log object into the JSON string that the filters and outputs get.
 */
package com.cookpad.puree;

public interface PureeSerializer {
    String serialize(Object object);
}
