/*
 * Scans the component's public one-argument void methods once, keyed by parameter type. Each
 * inject walks the object's class chain upward and calls the first method found.
 */
package com.meituan.epassport.injector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Injects an object through the component's inject(X) method whose parameter is the object's
 * class, or the nearest superclass the component names.
 */
public class ComponentReflectionInjector<T> implements Injector {
    private final T component;
    /**
     * A later method with the same parameter type replaces an earlier one. Only classes are looked
     * up, never interfaces.
     */
    private final Map<Class<?>, Method> methods = new HashMap<>();

    public ComponentReflectionInjector(Class<T> componentClass, T component) {
        this.component = component;
        for (Method method : componentClass.getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getReturnType() == void.class) {
                methods.put(method.getParameterTypes()[0], method);
            }
        }
    }

    @Override
    public void inject(Object object) {
        // Example: for class B extends A with only inject(A) present, B misses and A hits, so
        // inject(A) receives the B object.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            Method method = methods.get(type);
            if (method != null) {
                try {
                    method.invoke(component, object);
                } catch (Exception e) {
                    // Any reflective failure, including an exception thrown inside the inject
                    // method, is rethrown unchecked.
                    throw new RuntimeException(e);
                }
                return;
            }
        }
        // Reached when no class up to Object has a method.
        throw new RuntimeException("No inject method for " + object.getClass() + " in " + component.getClass());
    }
}
