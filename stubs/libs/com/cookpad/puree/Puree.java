/*
 * Stand-in for Puree (com.cookpad.puree), which no registry serves: only the members this app
 * calls. send() serializes the log and hands it to every output registered for its class; the
 * work runs on the configured executor.
 */
package com.cookpad.puree;

import com.cookpad.puree.outputs.PureeOutput;

import java.util.List;

public final class Puree {
    private static volatile PureeConfiguration configuration;

    public static void initialize(PureeConfiguration conf) {
        configuration = conf;
    }

    /**
     * Throws IllegalStateException before initialize, and IllegalArgumentException for a log
     * class with no registered output.
     */
    public static void send(final Object log) {
        final PureeConfiguration conf = configuration;
        if (conf == null) {
            throw new IllegalStateException("Puree is not initialized");
        }
        final List<PureeOutput> outputs = conf.outputs.get(log.getClass());
        if (outputs == null) {
            throw new IllegalArgumentException("No output registered for " + log.getClass().getName());
        }
        conf.executor.execute(() -> {
            String jsonLog = conf.serializer.serialize(log);
            for (PureeOutput output : outputs) {
                output.receive(jsonLog);
            }
        });
    }
}
