package com.ss.union.gamecommon.reflect;

import java.lang.reflect.Method;

/**
 * Calls a class's static methods by name, for classes that may be absent at run time; a class
 * or method that is not there makes the call do nothing.
 */
public class ReflectionInvoker {
    private final Class<?> target;

    private ReflectionInvoker(Class<?> target) {
        this.target = target;
    }

    public static ReflectionInvoker forClass(String className) {
        try {
            return new ReflectionInvoker(Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A null target makes every invoke return null, so callers need no check of their own.
            return new ReflectionInvoker(null);
        }
    }

    /**
     * Calls the first public static method of that name and argument count; null when there is
     * none or it throws.
     */
    public Object invoke(String methodName, Object[] args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getMethods()) {
            // args must not be null; pass an empty array for none. Only the name and count are
            // matched, not the types, so among overloads of the same count the first that
            // getMethods lists is called.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    // The null receiver means only static methods work; an instance method throws
                    // here and gives null.
                    return method.invoke(null, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
