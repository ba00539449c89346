/*
 * Static helpers that open client sockets under a connect timeout. In the address-based overloads,
 * a system property decides the route. When its value starts with an accepted prefix, a
 * TimedSocket$SocketThread paired with a TimedSocket$SleepThread does the connect while the caller
 * waits. Otherwise the socket is created and connected through reflection, with the timeout passed
 * to connect. The host-name overloads resolve the name first, and the public static mode field
 * changes branches in both classes.
 */
package com.elrorio.inet.util;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

public class TimedSocket {
    private TimedSocket(){}

    /**
     * Starts both threads and spins until the sleep thread reports stop, which the socket thread
     * sets when run ends. The outcome is then read from the socket thread, and having no result is
     * treated as a timeout.
     */
    private static Socket connectWithThreads(long timeout, TimedSocket$SocketThread socketThread)
            throws IOException {
        TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(false, timeout);
        // Must come before start(), since the socket thread's run ends by calling the sleep
        // thread.
        TimedSocket$SocketThread.attachSleepThread(socketThread, sleepThread);
        socketThread.start();
        sleepThread.start();

        while(!sleepThread.getStop()) /* wait */   ;

        // In mode 0 a connected socket is returned at once; otherwise a recorded error is rethrown
        // as is.
        boolean done = socketThread.isConnected();
        if (mode == 0) {
            if (done) return socketThread.getSocket();
            done = socketThread.isError();
        }
        if (done){
            IOException exception = socketThread.getException();
            // Tells the socket thread to stop retrying after its current attempt, since refused
            // connections would otherwise keep it looping.
            socketThread.setRunning(false);
            throw exception;
        }
        else { // timed out
            socketThread.setRunning(false);
            // The message is assembled from two table entries around the timeout value.
            throw new InterruptedIOException(strings[12] + timeout + strings[13]);
        }
    }

    /**
     * Loads the socket and socket-address classes and their methods by name from the table, binds
     * locally if asked, then connects. The timeout is narrowed to int, so values beyond
     * Integer.MAX_VALUE do not survive the cast.
     */
    private static Socket connectDirect(InetAddress address, int port, long timeout, int sendsize, int receivesize, InetAddress localAddress, int localPort) throws IOException {
        try {
            Class sc = Class.forName(strings[1]);
            Socket socket = (Socket) sc.newInstance();
            Class socketAddressClass = Class.forName(strings[6]);
            Class[] paramTypes = new Class[] { socketAddressClass, Integer.TYPE } ;
            Class[] constructorTypes = new Class[]{Class.forName(strings[4]), Integer.TYPE};
            Class ISA_Class = Class.forName(strings[3]);
            Constructor ISA_Constructor = ISA_Class.getConstructor(constructorTypes);

            // Outside mode 0 no bind is done, and this raw local address is what reaches connect.
            Object iNetAddr = localAddress;
            if (mode == 0) {
                if (localAddress != null) {
                    iNetAddr = ISA_Constructor.newInstance(new Object[] { localAddress, new Integer(localPort)});
                    Method setLocalAddressMethod = sc.getMethod(strings[2], new Class[] { socketAddressClass });
                    setLocalAddressMethod.invoke(socket, new Object[] { iNetAddr });
                }
                iNetAddr = ISA_Constructor.newInstance(new Object[] { address, new Integer(port)});
            }

            Method connectMethod = sc.getMethod(strings[5], paramTypes);
            connectMethod.invoke(socket, new Object[] { iNetAddr, new Integer((int) timeout)});
            // Same buffer rule as applyBufferSizes, applied only after the connect succeeds.
            if (mode == 0 && sendsize > 0) {
                socket.setSendBufferSize(sendsize);
            }
            if ((mode == 0 ? receivesize : sendsize) > 0) {
                socket.setReceiveBufferSize(receivesize);
            }
            return socket;
        }
        catch (InvocationTargetException invocationTargetException) {
            // Unwraps the reflection wrapper so the caller gets the connect's own exception,
            // converted by IoUtils.
            throw IoUtils.toIOException(invocationTargetException.getTargetException());
        }
        catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Zero buffer sizes leave the socket buffers untouched, since only positive sizes are applied.
     */
    public static Socket getSocket(InetAddress address, int port, long timeout)
            throws IOException {
        if (isProxyProperty(System.getProperty(strings[0]))) {
            return connectWithThreads(timeout, new TimedSocket$SocketThread(address, port, timeout));
        }
        return connectDirect(address, port, timeout, 0, 0, null, 0);
    }

    public static Socket getSocket(InetAddress address, int port, long timeout, int sendsize, int receivesize)
            throws IOException {
        if (isProxyProperty(System.getProperty(strings[0]))) {
            return connectWithThreads(timeout,new TimedSocket$SocketThread(address, port, timeout, sendsize, receivesize));
        }
        return connectDirect(address, port, timeout, sendsize, receivesize, null, 0);
    }

    public static Socket getSocket(InetAddress address, int port, InetAddress localaddress, int localport, long timeout)
            throws IOException {
        if (isProxyProperty(System.getProperty(strings[0]))) {
            return connectWithThreads(timeout, new TimedSocket$SocketThread(address, port, localaddress, localport, timeout));
        }

        return connectDirect(address, port, timeout, 0, 0, localaddress, localport);
    }

    public static Socket getSocket(InetAddress address, int port, InetAddress localaddress, int localport, long timeout,
                                   int sendsize, int receivesize)
            throws IOException {
        if (isProxyProperty(System.getProperty(strings[0]))) {
            return connectWithThreads(timeout, new TimedSocket$SocketThread(address, port, localaddress, localport, timeout, sendsize, receivesize));
        }

        return connectDirect(address, port, timeout, sendsize, receivesize, localaddress, localport);
    }

    public static Socket getSocket(String hostname, int port, long timeout)
            throws IOException {
        // Name resolution happens before any timing starts, so lookup time is not bounded by
        // timeout, and UnknownHostException propagates.
        return getSocket(InetAddress.getByName(hostname), port, timeout);
    }

    public static Socket getSocket(String hostname, int port, long timeout, int sendsize, int receivesize)
            throws IOException {
        return getSocket(InetAddress.getByName(hostname), port, timeout, sendsize, receivesize);
    }

    public static Socket getSocket(String hostname, int port, long timeout,
                                   String proxyhostname, int proxyport, String username, String userpwd, String proxyType)
            throws IOException {
        String connectProp = System.getProperty(strings[0]);
        // Outside mode 0 the property is ignored here and the direct proxy path below is always
        // taken.
        if (mode == 0 ? isProxyProperty(connectProp)  :  false) {
            TimedSocket$SocketThread socketThread;
            try {
                // If the name does not resolve, the unresolved name is passed on to the thread and
                // the proxy.
                InetAddress address = InetAddress.getByName(hostname);
                socketThread = new TimedSocket$SocketThread(address, port, timeout, proxyhostname, proxyport, username, userpwd, proxyType);
            }
            catch (Exception e) {
                // host not resolvable locally: hand the name over to the proxy
                socketThread = new TimedSocket$SocketThread(hostname, port, timeout, proxyhostname, proxyport, username, userpwd, proxyType);
            }

            return connectWithThreads(timeout, socketThread);
        }

        // In mode 0 the hostname is resolved; otherwise the property value itself is the name that
        // is resolved.
        if (mode == 0) {
            connectProp = hostname;
        }
        InetAddress address = InetAddress.getByName(connectProp);
        TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeout, proxyhostname, proxyport, username, userpwd, proxyType);
        try {
            // Runs on the calling thread with a single attempt. A null socket becomes the [7]
            // message, and every failure is rethrown as an IOException with only its message.
            Socket retSocket = socketThread.getSocketUsingProxy();
            if (retSocket == null) {
                throw new Exception(strings[7]);
            }
            return retSocket;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }

    }

    /**
     * Null is never a match; mode 0 accepts four prefixes, any other mode only [11].
     */
    private static boolean isProxyProperty(String connectProp) {
        return connectProp != null && (mode == 0 ? connectProp.startsWith(strings[11]) ||
                connectProp.startsWith(strings[8]) ||
                connectProp.startsWith(strings[9]) ||
                connectProp.startsWith(strings[10])  : connectProp.startsWith(strings[11]));
    }

    /**
     * [0] is the property key, [1], [3], [4] and [6] are class names, [2] and [5] are method
     * names, [7] is a message, [8] to [11] are prefixes, and [12] and [13] frame the timeout
     * message.
     */
    private static final String[] strings = {"".intern(),
            "".intern(), "".intern(), "".intern(), "".intern(), "".intern(),
            "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(),
            "".intern(), "".intern()};

    /**
     * Public and shared by both classes; the value 0 enables the fuller branches, such as local
     * binding, HTTP proxies and host-name fallback.
     */
    public static int mode = 0;

}
