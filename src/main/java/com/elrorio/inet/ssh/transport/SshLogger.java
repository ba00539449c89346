/*
 * Logs a message and its exception at SEVERE level through a java.util.logging logger named after
 * this class.
 */
package com.elrorio.inet.ssh.transport;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SshLogger {
    private static final Logger LOGGER = Logger.getLogger(SshLogger.class.getName());

    public void error(String message, Exception e) {
        LOGGER.log(Level.SEVERE, message, e);
    }
}
