/*
 * Stand-in for Puree (com.cookpad.puree), which no registry serves: only the members this app
 * calls. Holds the executor, the serializer and the outputs registered per log class.
 */
package com.cookpad.puree;

import android.content.Context;

import com.cookpad.puree.outputs.PureeOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class PureeConfiguration {
    final Executor executor;
    final PureeSerializer serializer;
    final Map<Class<?>, List<PureeOutput>> outputs;

    private PureeConfiguration(Builder builder) {
        executor = builder.executor;
        serializer = builder.serializer;
        outputs = builder.outputs;
    }

    public static class Builder {
        private Executor executor;
        private PureeSerializer serializer;
        private final Map<Class<?>, List<PureeOutput>> outputs = new HashMap<>();

        /**
         * The context is taken as the library takes it; this stand-in does not need it.
         */
        public Builder(Context context) {
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder pureeSerializer(PureeSerializer serializer) {
            this.serializer = serializer;
            return this;
        }

        /**
         * Sends logs of exactly this class to the output. A class may have several outputs.
         */
        public Builder register(Class<?> logClass, PureeOutput output) {
            List<PureeOutput> list = outputs.get(logClass);
            if (list == null) {
                list = new ArrayList<>();
                outputs.put(logClass, list);
            }
            list.add(output);
            return this;
        }

        public PureeConfiguration build() {
            return new PureeConfiguration(this);
        }
    }
}
