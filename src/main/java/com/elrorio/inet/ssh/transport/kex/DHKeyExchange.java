/*
 * Runs one fixed-group Diffie-Hellman exchange over a Transport, as client (runClient) or server
 * (runServer), and returns a KeyCreator built from the shared secret, the exchange hash and the
 * digest. Both roles follow the same path: generateKeyPair, send or receive the init and reply
 * messages, computeSharedSecret, then computeExchangeHash. The instance fields carry state between
 * these steps. computeSharedSecret needs keyPair set first, and computeExchangeHash needs hostKey,
 * both public values and sharedSecret set first. The run methods are synchronized so only one
 * exchange at a time uses that state.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key exchange class.
 */
public class DHKeyExchange extends KeyExchange {
    public static final String ALGORITHM;

    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;
    private static final BigInteger generator;
    private static final BigInteger prime;
    /**
     * Group parameters shared by every instance: generator 2 and the modulus parsed in the static
     * block, used to initialize the key pair generator.
     */
    private static final DHParameterSpec paramSpec;
    // local variables
    private KeyPair keyPair = null;
    /**
     * In both roles this holds the client's public value e, and remotePublicValue holds the
     * server's f, so the hash writes them in the same order on each side.
     */
    private BigInteger localPublicValue = null;

    // remote
    private BigInteger remotePublicValue = null;

    private byte[] hostKey = null;

    // kex results
    private final MessageDigest digest;
    /**
     * The shared secret K, already encoded as an SSH mpint, so computeExchangeHash appends it
     * without encoding it again.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    /**
     * By use below, index 0 prefixes unexpected-message errors, 1 names the provider system
     * property, 2 is the host-key failure message, 3 is the charset for version strings and 4
     * holds the modulus in hex.
     */
    private static final String[] strings;

    static {
        digestAlgorithm = decode("");
        keyPairAlgorithm = decode("");
        ALGORITHM = decode("");
        strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode("")};
        generator = BigInteger.valueOf(2);
        // The modulus is parsed in base 16, so the constant must hold only hex digits or
        // BigInteger throws during class initialization.
        prime = new BigInteger(strings[4], 16);
        paramSpec = new DHParameterSpec(prime, generator);
    }

    // reverses the character masking applied to the string constants
    private static String decode(String value) {
        // Each character is XORed with a mask chosen by its index modulo 5, cycling 32, 76, 120,
        // 1, 118; index 7 gives 7 % 5 = 2 and so mask 120.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            // A digest algorithm the JVM cannot supply makes the constructor fail with
            // KeyExchangeException.
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        // Both message classes are registered with the transport under their TYPE values before
        // any exchange runs.
        registerMessages();
    }

    private void registerMessages() {
        // SSH_MSG_KEXDH_INIT and SSH_MSG_KEXDH_REPLY
        transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class);
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean verifyHostKey, KeyFormat keyFormat) throws java.io.IOException {
        generateKeyPair();
        // The client's own public value y is sent as e in the init message.
        localPublicValue = ((DHPublicKey) keyPair.getPublic()).getY();
        SshMsgKexDhInit initMsg = new SshMsgKexDhInit(localPublicValue);
        transport.sendMessage(initMsg);

        Message replyMsg = transport.receiveMessage();

        // Any other message type aborts the exchange before the cast below.
        checkReplyMessage(replyMsg);
        SshMsgKexDhReply reply = (SshMsgKexDhReply) replyMsg;

        remotePublicValue = reply.getF();

        // Rejects an f outside 2..p-2 before any hash is computed.
        computeSharedSecret(remotePublicValue);

        hostKey = reply.getServerHostKey();
        // The transport's HostKeyVerifier is consulted on every client run; the verifyHostKey flag
        // only controls the signature check below.
        verifyHostKey();

        // hash
        computeExchangeHash();

        if (verifyHostKey) {
            // verify the signature
            keyFormat.verifySignature(keyFormat.getSignatureFrom(reply.getSignature()), exchangeHash, keyFormat.getKeyFrom(hostKey));
        }

        return new KeyCreator(sharedSecret, exchangeHash, digest);
    }

    private void verifyHostKey() throws TransportException {
        HostKeyVerifier hkv = transport.getHostKeyVerifier();
        InetAddress peer = transport.getSocket().getInetAddress();
        try {
            hkv.verify(peer, hostKey);
        } catch (Exception e) {
            // Any exception from the verifier is replaced by InvalidHostKeyException with a fixed
            // message.
            throw new InvalidHostKeyException(strings[2]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat) throws java.io.IOException {
        generateKeyPair();

        // On the server this side's own public value is f, stored in remotePublicValue so the hash
        // order matches the client's.
        remotePublicValue = ((DHPublicKey) keyPair.getPublic()).getY();

        Message message = transport.receiveMessage();
        checkInitMessage(message);
        SshMsgKexDhInit init = (SshMsgKexDhInit) message;
        // The client's e comes from its init message and is range-checked by computeSharedSecret.
        localPublicValue = init.getE();

        computeSharedSecret(localPublicValue);

        // The encoded host key sent to the client is the same byte array that goes into the hash.
        hostKey = keyFormat.format(hostKeyPair.getPublic());
        computeExchangeHash();

        // The exchange hash is signed with the host private key, and the client checks that
        // signature against the host key it receives.
        byte[] sign = keyFormat.sign(exchangeHash, hostKeyPair.getPrivate());
        SshMsgKexDhReply reply = new SshMsgKexDhReply(hostKey, remotePublicValue, sign);
        transport.sendMessage(reply);

        return new KeyCreator(sharedSecret, exchangeHash, digest);
    }

    // private ------------------------------------------------------

    private void generateKeyPair()
            throws KeyExchangeException {
        try {
            // A non-blank value of this system property names a security provider; an absent or
            // blank value uses the default provider lookup.
            String provider = System.getProperties().getProperty(strings[1]);
            KeyPairGenerator keyPairGenerator;

            if (provider != null) {
                if (provider.trim().length() == 0) {
                    keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm);
                } else keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm, provider);
            } else {
                keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm);
            }

            keyPairGenerator.initialize(paramSpec);

            BigInteger y;
            // Generation repeats until y lies strictly between 1 and the modulus, discarding 0, 1
            // and any value at or above p.
            do {
                keyPair = keyPairGenerator.genKeyPair();

                y = ((DHPublicKey) keyPair.getPublic()).getY();
            } while (y.compareTo(BigInteger.ONE) <= 0 ||
                    y.compareTo(prime) >= 0);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    private void checkReplyMessage(Message message)
            throws KeyExchangeException {
        if (message instanceof SshMsgKexDhReply)
            return;
        // The error message ends with the numeric type of the unexpected message.
        throw new KeyExchangeException(strings[0] + message.getType());
    }

    private void checkInitMessage(Message message)
            throws KeyExchangeException {
        if (message instanceof SshMsgKexDhInit)
            return;
        throw new KeyExchangeException(strings[0] + message.getType());
    }

    /**
     * Compute the shared secret.
     * The client calls this with the server public value,
     * the server calls this with the client public value.
     */
    private void computeSharedSecret(BigInteger value)
            throws KeyExchangeException {

        // Accepts only 1 < value < p - 1; with p = 23, values 2 through 21 pass, while 0, 1, 22
        // and null are rejected.
        if (value == null || value.compareTo(BigInteger.ONE) <= 0 ||
                value.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }

        // K = value^x mod p using this side's private exponent x; for example p = 23, value 5 and
        // x = 6 give 15625 mod 23 = 8.
        BigInteger secret = value.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), prime);

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            SshMpint.writeBigIntegerTo(secret, os);
            sharedSecret = os.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private void computeExchangeHash()
            throws KeyExchangeException {
        // compute the H hash here
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        AlgorithmSuite suite = transport.getCurrentSuite();

        try {
            // Version strings are encoded with the charset constant and written client first, then
            // server, matching the order of the KEXINIT payloads.
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[3]), os);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[3]), os);
            // raw bytes of the KEXINIT messages
            SshString.writeValue(serializeInit(suite.getClientInitMsg()), os);
            SshString.writeValue(serializeInit(suite.getServerInitMsg()), os);
            SshString.writeValue(hostKey, os);
            SshMpint.writeBigIntegerTo(localPublicValue, os);
            SshMpint.writeBigIntegerTo(remotePublicValue, os);
            // sharedSecret is already an mpint, so it is written as raw bytes.
            os.write(sharedSecret);

            // reset discards any data left in the shared digest before one digest call over the
            // whole buffer.
            digest.reset();
            exchangeHash = digest.digest(os.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private byte[] serializeInit(SshMsgKexInit message) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The message's own writeTo output is what computeExchangeHash wraps as an SSH string.
        message.writeTo(baos);
        return baos.toByteArray();
    }
}
