package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

public class ServerSocketUtil {

    /**
     * Create a ServerSocket listening on the first available port in the specified
     * range.
     * <p/>
     * The socket will be bound to all interfaces.
     *
     * @param minPort lower bound (inclusive) of range of ports to consider binding
     *                to.
     * @param maxPort upper bound (inclusive) of range of ports to consider binding
     *                to.
     * @return the server socket
     * @throws Exception if no port can be bound to.
     */
    public static ServerSocket createServerSocket(int minPort, int maxPort) throws Exception {

        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);

        for (int port = minPort; port <= maxPort; port++) {
            try {
                serverSocket.bind(new InetSocketAddress(port));
                return serverSocket;
            } catch (IOException e) {
                // try the next port
            }
        }

        throw new Exception(decodedStrings);
    }

    /**
     * Create a server socket using the specified factory within the specified
     * range.
     *
     * @param factory factory to create server sockets.
     * @param minPort lower bound (inclusive) of range of ports to consider binding
     *                to.
     * @param maxPort upper bound (inclusive) of range of ports to consider binding
     *                to.
     * @return the server socket
     * @throws Exception if no port can be bound to.
     */
    public static ServerSocket createServerSocket(ServerSocketFactory factory, int minPort, int maxPort) throws Exception {

        ServerSocket serverSocket = null;

        for (int port = minPort; port <= maxPort && serverSocket == null; port++) {
            try {
                serverSocket = factory.createServerSocket(port, 0);
                return serverSocket;
            } catch (IOException e) {
                // try the next port
            }
        }

        throw new Exception(decodedStrings);
    }

    private ServerSocketUtil() {
    }

    private static final String decodedStrings;

    static {
        char[] encodedChars = "".toCharArray();
        int i = 0;
        int length = encodedChars.length;
        while (i < length) {
            char[] encodedChars1 = encodedChars;
            int index = i;
            char decodedChar = encodedChars1[index];
            switch (i % 5) {
                case 0:
                    decodedChar = (char) (decodedChar ^ 44);
                    encodedChars1[index] = decodedChar;
                    break;
                case 1:
                    decodedChar = (char) (decodedChar ^ 93);
                    encodedChars1[index] = decodedChar;
                    break;
                case 2:
                    decodedChar = (char) (decodedChar ^ 57);
                    encodedChars1[index] = decodedChar;
                    break;
                case 3:
                    decodedChar = (char) (decodedChar ^ 34);
                    encodedChars1[index] = decodedChar;
                    break;
                default:
                    decodedChar = (char) (decodedChar ^ 7);
                    encodedChars1[index] = decodedChar;
                    break;
            }
            i++;
        }
        decodedStrings = new String(encodedChars).intern();
    }

}
