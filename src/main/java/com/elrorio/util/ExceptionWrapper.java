/*
 * Contract for objects that hold an exception for callers to fetch.
 */
package com.elrorio.util;

/**
 * An object that carries an exception.
 */
public interface ExceptionWrapper {

    Exception getException();
}
