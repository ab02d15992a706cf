package com.dianping.shield.node.processor;

import java.util.HashMap;

/**
 * Holds processors by key (their class): each is made once, when it is first asked for, and kept.
 */
public abstract class AbstractProcessorHolder<T> {

    private final HashMap<Object, T> processors = new HashMap<>();

    /** Makes the processor of the key; null for a key the holder does not know. */
    public abstract T initProcessor(Object key);

    public T getProcessor(Object key) {
        T processor = processors.get(key);
        if (processor == null) {
            processor = initProcessor(key);
            if (processor != null) {
                processors.put(key, processor);
            }
        }
        return processor;
    }
}
