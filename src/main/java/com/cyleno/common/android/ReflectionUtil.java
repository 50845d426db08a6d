/*
 * Lets callers create objects, invoke instance or static methods and read static fields from class
 * and member names given as strings. Classes are resolved with Class.forName, and constructors and
 * methods are looked up with getConstructor or getMethod, so only public members are found. Every
 * checked reflection exception is declared and passed on to the caller.
 */
package com.cyleno.common.android;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> clazz = Class.forName(className);
        // Needs an accessible no-argument constructor, and any exception the constructor throws
        // reaches the caller unwrapped.
        return clazz.newInstance();
    }

    public static Object newInstance(String className, Class[] argTypes, Object[] args) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(className);
        Constructor<?> ctor = clazz.getConstructor(argTypes);
        return ctor.newInstance(args);
    }

    public static Object newInstance(String className, Object... args) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> clazz = Class.forName(className);
        Class[] cargs = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types come from the arguments' runtime classes, so the match must be
            // exact: passing Integer 5 looks for a constructor taking Integer, not int, and a null
            // argument throws NullPointerException here.
            cargs[i] = args[i].getClass();
        }
        Constructor<?> ctor = clazz.getConstructor(cargs);
        return ctor.newInstance(args);
    }

    public static Object callMethod(Object object, String methodName) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        Method method = object.getClass().getMethod(methodName);
        return method.invoke(object);
    }

    public static Object callMethod(Object object, String methodName, Class<?> argType, Object arg) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Wraps the single type and argument into one-element arrays for the general overload.
        return callMethod(object, methodName, new Class[] {argType}, new Object[] {arg});

    }

    public static Object callMethod(Object object, String methodName, Class<?>[] argTypes, Object[] args) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Method method = object.getClass().getMethod(methodName, argTypes);
        return method.invoke(object, args);
    }

    public static Object callStaticMethod(String className, String methodName, Class argType, Object arg)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getMethod(methodName, argType);
        // The receiver is null because the method is static; the argument type must match the
        // declared parameter type exactly.
        return method.invoke(null, arg);
    }

    public static Object callStaticMethod(String className, String methodName)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getMethod(methodName);
        return method.invoke(null);
    }

    public static Object getConstant(String className, String constName)  throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        // getDeclaredField finds any field declared by this class itself, but not inherited ones;
        // get(null) only works for static fields, and a private field throws
        // IllegalAccessException because access is not overridden.
        return clazz.getDeclaredField(constName).get(null);
    }

}
