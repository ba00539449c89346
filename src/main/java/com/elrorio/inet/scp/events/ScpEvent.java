/*
 * Base of events whose source is always an Scp; subclasses choose the ScpEventListener method
 * through accept.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

import java.util.EventObject;

/**
 * Event raised by an {@link Scp}; dispatched to listeners through {@link #accept}.
 */
public abstract class ScpEvent extends EventObject {

    protected ScpEvent(Scp source) {
        super(source);
    }

    public abstract void accept(ScpEventListener listener);
}
