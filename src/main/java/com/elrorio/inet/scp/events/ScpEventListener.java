/*
 * Listener with a single callback for scp transfer progress events.
 */
package com.elrorio.inet.scp.events;

import java.util.EventListener;

public interface ScpEventListener extends EventListener {

    void progress(ScpTransferProgressEvent event);
}
