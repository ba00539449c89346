/*
 * Mutable, serializable holder for one connection's settings: the target, the wait limits, the
 * socket options and the proxy to use. The copy constructor duplicates every field, so later
 * setter calls on one instance never change the other. Nothing here checks ranges or combinations;
 * values are stored exactly as passed.
 */
package com.elrorio.inet.util;

import java.io.Serializable;

/**
 * Host, port, timeouts, socket options and proxy settings of a connection.
 */
public class ConnectionParameters implements Serializable {

    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;
    private int trafficClass;
    private boolean tcpNoDelay;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    /**
     * Like every field here, it is not transient, so it is part of the serialized form.
     */
    private String proxyPassword;
    /**
     * A free string; no value is checked or interpreted here.
     */
    private String proxyType;

    /**
     * Only host and port are set. The timeouts and trafficClass stay 0, tcpNoDelay stays false,
     * and the proxy fields stay null or 0 until their setters run.
     */
    public ConnectionParameters(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public ConnectionParameters(String host, int port, long connectionTimeout) {
        this(host, port);
        this.connectionTimeout = connectionTimeout;
    }

    public ConnectionParameters(ConnectionParameters other) {
        // Strings are immutable, so sharing the references still leaves the two instances
        // independent.
        this.host = other.host;
        this.port = other.port;
        this.connectionTimeout = other.connectionTimeout;
        this.soTimeout = other.soTimeout;
        this.trafficClass = other.trafficClass;
        this.tcpNoDelay = other.tcpNoDelay;
        this.proxyHost = other.proxyHost;
        this.proxyPort = other.proxyPort;
        this.proxyUserId = other.proxyUserId;
        this.proxyPassword = other.proxyPassword;
        this.proxyType = other.proxyType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(long soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(int trafficClass) {
        this.trafficClass = trafficClass;
    }

    /**
     * Returns the flag as set, false by default.
     */
    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
}
