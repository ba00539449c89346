/*
 * Callbacks for one Telnet connection. connected runs on the thread that calls connect and
 * disconnected on the thread that calls disconnect, while option events fire on the thread reading
 * the filtered stream.
 */
package com.elrorio.inet.telnet;

/** Receives the events of a {@link Telnet} connection; the callbacks run on the reader thread. */
public interface TelnetListener {

    void connected(TelnetConnectedEvent event);

    void disconnected(TelnetDisconnectedEvent event);

    void doOption(DoOptionEvent event);

    void dontOption(DontOptionEvent event);

    void willOption(WillOptionEvent event);

    void wontOption(WontOptionEvent event);

    void doSubOption(DoSubOptionEvent event);

    void dataReceived(TelnetDataReceivedEvent event);
}
