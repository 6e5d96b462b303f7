/*
 * Stand-in for Puree (com.cookpad.puree), which no registry serves: only the members this app
 * calls. An output runs each serialized record through its filters, in the order given, and
 * emits the result.
 */
package com.cookpad.puree.outputs;

import com.cookpad.puree.PureeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PureeOutput {
    private final List<PureeFilter> filters = new ArrayList<>();

    /**
     * Adds filters to run, in this order, before emit. Returns this output.
     */
    public PureeOutput withFilters(PureeFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
        return this;
    }

    /**
     * Called by Puree on its executor with the serialized record.
     */
    public void receive(String jsonLog) {
        for (PureeFilter filter : filters) {
            jsonLog = filter.apply(jsonLog);
        }
        emit(jsonLog);
    }

    /**
     * Handles one filtered record.
     */
    public abstract void emit(String jsonLog);
}
