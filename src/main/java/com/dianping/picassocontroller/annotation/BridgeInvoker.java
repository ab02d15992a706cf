package com.dianping.picassocontroller.annotation;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns a value a script hands to a bridge method into the Java model the method takes: null,
 * an array of models, or a model whose public fields ReflectiveDecoder fills (null for a value of
 * another kind).
 */
public class BridgeInvoker {

    private static final Map<Class, ReflectiveDecoder> decoders = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Unarchived unarchived, Class<T> clazz) throws ArchiveException {
        byte tag = unarchived.peek();
        if (tag == 'A' && clazz.isArray()) {
            Class<?> component = clazz.getComponentType();
            int count = unarchived.readMemberHash16();
            Object array = Array.newInstance(component, count);
            for (int i = 0; i < count; i++) {
                Array.set(array, i, invoke(unarchived, component));
            }
            return (T) array;
        }
        if (tag == 'O') {
            ReflectiveDecoder<T> decoder = decoders.get(clazz);
            if (decoder == null) {
                decoder = new ReflectiveDecoder<>(clazz);
                decoders.put(clazz, decoder);
            }
            return decoder.decode(unarchived);
        }
        return null;
    }
}
