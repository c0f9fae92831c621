package com.cisco.ciscossl.provider.ciscojce.ssl;

import javax.net.ssl.KeyManager;

/**
 * A KeyManager that provides the pre-shared keys of TLS-PSK.
 */
public interface PSKKeyManager extends KeyManager {
}
