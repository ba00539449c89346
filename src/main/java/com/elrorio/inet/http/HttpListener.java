/*
 * Callback interface with one method per event type an Http client fires, each receiving the
 * matching event object.
 */
package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Receives the connection and progress events of an Http client.
 */
public interface HttpListener extends EventListener {

    void connected(HttpConnectedEvent event);

    void progress(HttpProgressEvent event);

    void disconnected(HttpDisconnectedEvent event);
}
