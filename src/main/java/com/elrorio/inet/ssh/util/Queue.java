/*
 * Lets producers hand objects to consumers blocked in get; every method locks the queue itself,
 * and put and close wake all waiters.
 */
package com.elrorio.inet.ssh.util;

import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * Blocking first-in first-out queue; once closed, get returns null.
 */
public class Queue {
    private final LinkedList<Object> elements = new LinkedList<Object>();
    private boolean closed;

    public synchronized void put(Object element) {
        elements.addLast(element);
        notifyAll();
    }

    public synchronized Object get() throws InterruptedIOException {
        // This loops because a woken thread may find the element already taken by another getter,
        // or may wake spuriously.
        while (elements.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        // After close, elements still queued are never returned.
        return closed ? null : elements.removeFirst();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
