/*
 * Builds a new SshLogger on each createLogger call; a subclass can override the method to supply
 * another logger.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;

/**
 * Settings of a connection: the logger it reports errors to.
 */
public class ConnectionConfiguration {

    public SshLogger createLogger() {
        return new SshLogger();
    }
}
