/*
 * Produces an instance of T; make may throw the reflective checked exceptions it declares.
 */
package com.ralnodor.multimediapicker.subscaleview;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

}
