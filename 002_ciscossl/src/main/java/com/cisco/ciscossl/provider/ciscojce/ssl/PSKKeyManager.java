package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.net.Socket;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;

/**
 * A KeyManager that provides the pre-shared keys of TLS-PSK, asked by the provider's sockets
 * during a PSK handshake.
 */
public interface PSKKeyManager extends KeyManager {

    /** The identity hint that a server sends, or null to send none. */
    String chooseServerKeyIdentityHint(Socket socket);

    /** The identity a client sends for the server's hint (null if the server sent none). */
    String chooseClientKeyIdentity(String identityHint, Socket socket);

    /** The key shared for the hint and the identity. */
    SecretKey getKey(String identityHint, String identity, Socket socket);
}
