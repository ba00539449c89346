/*
 * Base of FTP events; each subclass picks the FtpListener method it calls through accept, a double
 * dispatch.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Event fired by an {@link FtpImplementation}; dispatched to listeners through {@link #accept}.
 */
public abstract class FtpEvent extends EventObject {

    public static int flowMode;

    protected FtpEvent(Object source) {
        super(source);
    }

    public abstract void accept(FtpListener listener);
}
