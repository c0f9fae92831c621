/*
 * Holds the TLS settings for one socket or engine and pushes them onto native SSL handles through
 * CiscoJCENativeCrypto. Those settings cover the key and trust managers, enabled protocols and
 * cipher suites, client or server mode, client-auth flags, ALPN/NPN, session tickets and SNI. The
 * client_mode flag is shared by nearly every method: it picks the session context and decides the
 * branches in setSSLParameters, setCertificateValidation and getSessionToReuse. A client first
 * gets a cached candidate from getSessionToReuse; after the handshake, setupSession compares
 * session IDs to decide whether that candidate was resumed or whether a new session is built and
 * cached. During the handshake, chooseClientCertificate and the two PSK methods answer callbacks.
 * Native objects are locked in fixed orders, which are noted at each site, so these calls do not
 * deadlock against each other.
 */
package com.cisco.ciscossl.provider.ciscojce.ssl;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.NativeRef;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationRuntimeException;
import com.cisco.ciscossl.provider.ciscojce.utils.AddressUtils;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLParametersImpl implements Cloneable {
    /**
     * Each logger call in this class is first gated by CiscoJCEProvider.isJavaLogLevelEnabled, so
     * the provider's own level setting decides whether a message reaches slf4j at all.
     */
    private static final Logger logger = LoggerFactory.getLogger(SSLParametersImpl.class);

    /** Client session context contains the client sessions for this SSL parameters. */
    private final ClientSessionContext clientSessionContext;

    /** Server session context contains the server sessions for this SSL parameters. */
    private final ServerSessionContext serverSessionContext;

    /** Used for certificates */
    private final X509KeyManager x509KeyManager;

    /** Used for PSKs */
    private final PSKKeyManager pskKeyManager;

    /** Trust manager to be used by server's client auth and client's server auth. */
    private final X509TrustManager x509TrustManager;

    /** SecureRandom instance to use when generating secrets or keys. */
    private SecureRandom secureRandom;

    /**
     * Name of the system property read by isSniEnabledByDefault; it is consulted only while useSni
     * is still null.
     */
    static private final String SYS_JSSE_ENABLE_SNI_EXTENSION = "jsse.enableSNIExtension";

    /** Enabled protocols. */
    private String[] enabledProtocols;

    /** Enabled cipher suites. */
    private String[] enabledCipherSuites;

    /** Whether the (nascent) client-side SSLEngine will use "client mode" (as opposed to "server mode"). */
    private boolean client_mode = true;

    /**
     * The setters keep need and want mutually exclusive, and setCertificateValidation reads them
     * only in server mode, checking need before want.
     */
    private boolean need_client_auth = false;
    private boolean want_client_auth = false;

    /** Endpoint identification algorithm used when checking server certificates. */
    private String endpointIdentificationAlgorithm;

    /** Protocols for Next Protocol Negotiation; non-null enables NPN. */
    byte[] npnProtocols;

    /** The application-layer protocols that we can do ALPN for. */
    byte[] alpnProtocols;

    /** Whether session tickets are enabled. When disabled, SSL_OP_NO_TICKET is set on the connection. */
    boolean useSessionTickets = false;

    /**
     * Boxed so that null can mean "never set"; getUseSni then falls back to the system property on
     * every call instead of storing its value.
     */
    private Boolean useSni;

    /**
     * Static, so one count is shared by all instances; setupSession increments it on each
     * resumption and uses it only in a debug message.
     */
    private static int numResumedSessions = 0;

    boolean channelIdEnabled;

    /**
     * Resolves the managers once and stores them in final fields, so a clone or later setter can
     * never swap a key or trust manager on this instance.
     */
    protected SSLParametersImpl(KeyManager[] kms, TrustManager[] tms, SecureRandom sr, ClientSessionContext clientSessionContext,
            ServerSessionContext serverSessionContext, String[] protocols)
            throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SSLParametersImpl - {}", "CJLP-Enter: ");
        // Both contexts are kept whatever the current mode is, because getSessionContext chooses
        // between them by client_mode at each call.
        this.serverSessionContext = serverSessionContext;
        this.clientSessionContext = clientSessionContext;
        // initialize key manager
        if (kms == null) {
            // With no key managers, the platform default X509 manager is used and there is no PSK
            // manager, so clientPSKKeyRequested and serverPSKKeyRequested return 0 and the PSK
            // setup in setSSLParameters is skipped.
            this.x509KeyManager = getDefaultX509KeyManager();
            this.pskKeyManager = null;
        } else {
            // Each manager is the first of its type in array order, and either may be null. For
            // example, an array holding only a PSK manager leaves x509KeyManager null, so
            // setCertificate then returns without installing anything.
            this.x509KeyManager = findFirstX509KeyManager(kms);
            this.pskKeyManager = findFirstPSKKeyManager(kms);
        }

        // initialize the trust manager
        if (tms == null) {
            // The default trust manager comes from the platform TrustManagerFactory; if none is
            // found, a KeyManagementException is thrown instead of storing null.
            this.x509TrustManager = getDefaultX509TrustManager();
        } else {
            this.x509TrustManager = findFirstX509TrustManager(tms);
        }

        // Stored as given and may be null, as getDefault passes; this class only hands it back
        // through getSecureRandomMember.
        this.secureRandom = sr;
        // A null list means CiscoJCENativeCrypto.TLS_PROTOCOLS. Whatever checkEnabledProtocols
        // returns is cloned, so this instance owns its array even if that method hands back the
        // caller's array or the shared constant.
        this.enabledProtocols = CiscoJCENativeCrypto.checkEnabledProtocols(
                protocols == null ? CiscoJCENativeCrypto.TLS_PROTOCOLS : protocols).clone();

        // Certificate suites are wanted when either X509 manager is present, and PSK suites only
        // when a PSK manager was found in kms.
        boolean x509CipherSuitesNeeded = (x509KeyManager != null || x509TrustManager != null);
        boolean pskCipherSuitesNeeded = (pskKeyManager != null);
        this.enabledCipherSuites = getDefaultCipherSuites(x509CipherSuitesNeeded, pskCipherSuitesNeeded);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("SSLParametersImpl - {}", "CJLP-Exit: ");
    }

    /**
     * Passing null for every argument selects the default key and trust managers, default
     * protocols and a null SecureRandom. Each call gets fresh, empty session contexts that no
     * other instance shares.
     */
    protected static SSLParametersImpl getDefault() throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefault - {}", "CJLP-Enter: ");
        SSLParametersImpl ret = new SSLParametersImpl(null, null, null, new ClientSessionContext(),
                new ServerSessionContext(), null);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefault - {}", "CJLP-Exit: ");
        return ret;
    }

    // --- Context methods/accessors --------------------------------------------
    public AbstractSessionContext getSessionContext() {
        // The result follows client_mode at the time of the call. setupSession calls it when
        // building and caching a session, so a session made after a mode switch goes to the other
        // cache.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSessionContext - {}", "CJLP-Enter: ");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSessionContext - {}", "CJLP-Exit: ");
        return client_mode ? clientSessionContext : serverSessionContext;
    }

    protected ServerSessionContext getServerSessionContext() {
        return serverSessionContext;
    }

    protected ClientSessionContext getClientSessionContext() {
        return clientSessionContext;
    }

    protected X509KeyManager getX509KeyManager() {
        return x509KeyManager;
    }

    protected PSKKeyManager getPSKKeyManager() {
        return pskKeyManager;
    }

    protected X509TrustManager getX509TrustManager() {
        return x509TrustManager;
    }

    protected SecureRandom getSecureRandomMember() {
        return secureRandom;
    }

    // --- SSLParameters methods/accessors --------------------------------------

    protected String[] getEnabledCipherSuites() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnabledCipherSuites - {}", "CJLP-Enter: ");
        // A copy is returned so callers cannot change the internal array; setEnabledCipherSuites
        // replaces the array instead of editing it.
        String[] ret = enabledCipherSuites.clone();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnabledCipherSuites - {}", "CJLP-Exit: ");
        return ret;
    }

    protected void setEnabledCipherSuites(String[] cipherSuites) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnabledCipherSuites - {}", "CJLP-Enter: ");
        // The new list affects handles configured afterwards by setSSLParameters. It also narrows
        // which cached sessions getCachedClientSession will accept, since that method matches
        // against this array.
        enabledCipherSuites = CiscoJCENativeCrypto.checkEnabledCipherSuites(cipherSuites);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnabledCipherSuites - {}", "CJLP-Exit: ");
    }

    protected String[] getEnabledProtocols() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnabledProtocols - {}", "CJLP-Enter: ");
        String[] ret = enabledProtocols.clone();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnabledProtocols - {}", "CJLP-Exit: ");
        return ret;
    }

    protected void setEnabledProtocols(String[] protocols) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnabledProtocols - {}", "CJLP-Enter: ");
        // Validated and cloned as in the constructor; getCachedClientSession checks cached
        // sessions against this array.
        this.enabledProtocols = CiscoJCENativeCrypto.checkEnabledProtocols(protocols).clone();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnabledProtocols - {}", "CJLP-Exit: ");
    }

    protected void setUseClientMode(boolean mode) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setUseClientMode - {}", "CJLP-Enter: ");
        // This one flag picks the session context, the client or server branch of setSSLParameters
        // and getSessionToReuse, and whether setCertificateValidation does anything.
        client_mode = mode;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setUseClientMode - {}", "CJLP-Exit: ");
    }

    protected boolean getUseClientMode() {
        return client_mode;
    }

    protected void setNeedClientAuth(boolean need) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setNeedClientAuth - {}", "CJLP-Enter: ");
        // Setting need always clears want, so setNeedClientAuth(false) leaves both flags false.
        this.need_client_auth = need;
        this.want_client_auth = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setNeedClientAuth - {}", "CJLP-Exit: ");
    }

    protected boolean getNeedClientAuth() {
        return need_client_auth;
    }

    protected void setWantClientAuth(boolean want) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setWantClientAuth - {}", "CJLP-Enter: ");
        // Mirrors setNeedClientAuth, so the later call wins. For example, setNeedClientAuth(true)
        // followed by setWantClientAuth(true) leaves want true and need false.
        this.want_client_auth = want;
        this.need_client_auth = false;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setWantClientAuth - {}", "CJLP-Exit: ");
    }

    protected boolean getWantClientAuth() {
        return want_client_auth;
    }

    protected void setEnableSessionCreation(boolean flag) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnableSessionCreation - {}", "CJLP-Enter: ");
        // Only true is accepted; true is a no-op, matching getEnableSessionCreation, while false
        // is logged and then thrown as an unchecked exception.
        if (!flag) {
            CiscoJUnsupportedOperationRuntimeException e = new CiscoJUnsupportedOperationRuntimeException("Disabling SSL/TLS session creation is not supported by CiscoJCE");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("setEnableSessionCreation - {}", Throwables.getSummary(e));
            throw e;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEnableSessionCreation - {}", "CJLP-Exit: ");
    }

    protected boolean getEnableSessionCreation() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnableSessionCreation - {}", "CJLP-Enter: ");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEnableSessionCreation - {}", "CJLP-Exit: ");
        // Constant, because the setter never stores a false value.
        return true;
    }

    protected void setUseSni(boolean flag) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setUseSni - {}", "CJLP-Enter: ");
        // Once set, this overrides the system property for this instance for good; there is no way
        // back to the null "unset" state.
        useSni = flag;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setUseSni - {}", "CJLP-Exit: ");
    }

    protected boolean getUseSni() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getUseSni - {}", "CJLP-Enter: ");
        // Example: with useSni null and the property set to "FALSE", the result is false. With the
        // property set to "yes", isSniEnabledByDefault throws, and so does this call.
        boolean ret = (useSni != null ? useSni : isSniEnabledByDefault());
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getUseSni - {}", "CJLP-Exit: ");
        return ret;
    }

    /**
     * Used by setCertificateValidation to build the CA name list sent to clients; the result has
     * the same length as the input, so an empty input gives an empty array.
     */
    static byte[][] encodeIssuerX509Principals(X509Certificate[] certificates) throws CertificateEncodingException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("encodeIssuerX509Principals - {}", "CJLP-Enter: ");
        final byte[][] principalBytes = new byte[certificates.length][];
        for (int i = 0; i < certificates.length; i++) {
            // Each entry is the DER encoding of the certificate's subject name, not its issuer.
            // The output has one entry per certificate, in the same order.
            principalBytes[i] = certificates[i].getSubjectX500Principal().getEncoded();
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("encodeIssuerX509Principals - {}", "CJLP-Exit: ");
        return principalBytes;
    }


    /**
     * A null ref array yields a null chain, so setupSession may build a session whose local or
     * peer chain is null. Otherwise each native ref gets one wrapper, in the same order.
     */
    private static OpenSSLX509Certificate[] createCertChain(long[] certificateRefs) throws IOException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("createCertChain - {}", "CJLP-Enter: ");
        if(certificateRefs == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("createCertChain - {}", "CJLP-Exit: ");
            return null;
        }
        final OpenSSLX509Certificate[] certificates = new OpenSSLX509Certificate[certificateRefs.length];
        for (int i = 0; i < certificateRefs.length; i++) {
            certificates[i] = new OpenSSLX509Certificate(certificateRefs[i]);
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("createCertChain - {}", "CJLP-Exit: ");
        return certificates;
    }

    /**
     * Only clients look up a session. The returned object is just a candidate set on the handle;
     * setupSession later compares session IDs to learn whether the handshake really resumed it.
     */
    OpenSSLSessionImpl getSessionToReuse(NativeRef.SSL sslNativeRef, String hostname, int port) throws SSLException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSessionToReuse - {}", "CJLP-Enter: ");
        OpenSSLSessionImpl sessionToReuse;
        if (client_mode) {
            // look for client session to reuse
            sessionToReuse = getCachedClientSession(clientSessionContext, hostname, port);
            if (sessionToReuse != null) {
                // Synchronize lock order: Session followed by SSL
                synchronized (sessionToReuse) {
                    synchronized (sessionToReuse.sslSessionRef) {
                        synchronized (sslNativeRef) {
                            // Called while holding the session object, its native session ref and
                            // the SSL handle, in that order, matching the lock order used by other
                            // paths.
                            CiscoJCENativeCrypto.SSL_set_session(sslNativeRef, sessionToReuse.sslSessionRef);
                        }
                    }
                }
            }
        } else {
            // server sessions are not reused
            sessionToReuse = null;
        }

        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSessionToReuse - {}{}", "CJLP-Exit: ", sessionToReuse);
        return sessionToReuse;
    }

    /**
     * Returns silently, installing nothing, when the alias is null, there is no X509 key manager,
     * or the manager has no private key or chain for that alias.
     */
    void setCertificate(NativeRef.SSL sslNativeRef, String alias) throws CertificateEncodingException, SSLException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setCertificate - {}", "CJLP-Enter: ");
        if (alias == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("setCertificate - {}", "CJLP-Exit: ");
            return;
        }
        X509KeyManager keyManager = getX509KeyManager();
        if (keyManager == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("setCertificate - {}", "CJLP-Exit: ");
            return;
        }
        PrivateKey privateKey = keyManager.getPrivateKey(alias);
        if (privateKey == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("setCertificate - {}", "CJLP-Exit: ");
            return;
        }
        X509Certificate[] certificates = keyManager.getCertificateChain(alias);
        if (certificates == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("setCertificate - {}", "CJLP-Exit: ");
            return;
        }

        // The leaf certificate's public key is passed along with the private key; an empty chain
        // gives null here and also installs no certificate in the loop below.
        PublicKey publicKey = (certificates.length > 0) ? certificates[0].getPublicKey() : null;

        // Index 0 is installed as the handle's own certificate and every later entry is appended
        // as a chain certificate. For example, a chain of [leaf, intermediate, root] installs the
        // leaf and adds the other two in order.
        for (int i = 0; i < certificates.length; i++) {
            // Each JCA certificate is converted to a wrapper whose getContext value is what the
            // native calls take.
            OpenSSLX509Certificate openSslCert = OpenSSLX509Certificate.fromCertificate(certificates[i]);
            // Synchronize lock order: Certificate followed by SSL
            synchronized (openSslCert) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                    logger.debug("setCertificate - Calling native function SSL_use_certificate() with: {}", openSslCert);
                if (i == 0) {
                    synchronized (sslNativeRef) {
                        CiscoJCENativeCrypto.SSL_use_certificate(sslNativeRef, (openSslCert).getContext());
                    }
                } else {
                    synchronized (sslNativeRef) {
                        CiscoJCENativeCrypto.SSL_add0_chain_cert(sslNativeRef, (openSslCert).getContext());
                    }
                }
            }
        }
        OpenSSLKey key;
        try {
            // An InvalidKeyException from the conversion is logged and rethrown as an
            // SSLException, so callers see only SSL and encoding failures.
            key = OpenSSLKey.fromPrivateKeyForTLSStackOnly(privateKey, publicKey);
            // Synchronize lock order: SSL followed by EVP_PKEY
            synchronized (sslNativeRef) {
                NativeRef.EVP_PKEY pkey = key.getNativeRef();
                synchronized (pkey) {
                    CiscoJCENativeCrypto.SSL_use_PrivateKey(sslNativeRef, pkey);
                }
            }
        } catch (InvalidKeyException ex) {
            SSLException e = new SSLException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("setCertificate - {}", Throwables.getSummary(e));
            throw e;
        }
        // The native key/certificate consistency check runs only for keys that isWrapped reports
        // as not wrapped.
        if (!key.isWrapped()) {
            synchronized (sslNativeRef) {
                CiscoJCENativeCrypto.SSL_check_private_key(sslNativeRef);
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setCertificate - {}", "CJLP-Exit: ");
    }

    /**
     * Applies this instance's settings to a native context and handle. Server certificates are
     * chosen and installed here, while client certificates are installed later through
     * chooseClientCertificate.
     */
    void setSSLParameters(NativeRef.SSL_CTX sslCtxNativeRef, NativeRef.SSL sslNativeRef, AliasChooser chooser,
            PSKCallbacks pskCallbacks, String sniHostname) throws SSLException, IOException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setSSLParameters - {}", "CJLP-Enter: ");
        // NPN is switched on for the whole shared context under its own lock, not per handle, and
        // only when npnProtocols is non-null; the byte list itself is not passed here.
        if (npnProtocols != null) {
            synchronized (sslCtxNativeRef) {
                CiscoJCENativeCrypto.SSL_CTX_enable_npn(sslCtxNativeRef);
            }
        }
        synchronized (sslNativeRef) {
            // The ALPN list is offered only in client mode; in server mode alpnProtocols is not
            // sent to the handle here.
            if (client_mode && alpnProtocols != null) {
                CiscoJCENativeCrypto.SSL_set_alpn_protos(sslNativeRef, alpnProtocols);
            }

            CiscoJCENativeCrypto.setEnabledProtocols(sslNativeRef, enabledProtocols);
            CiscoJCENativeCrypto.setEnabledCipherSuites(sslNativeRef, enabledCipherSuites);
        }

        // In server mode, certificates are installed for each key type that the handle's cipher
        // list could need.
        if (!client_mode) {
            // collect the key types needed for the server certificates.
            final Set<String> keyTypes = new HashSet<String>();
            long[] sslCiphers = null;
            synchronized (sslNativeRef) {
                // This runs after the enabled suites were set on the same handle just above, so
                // the list read back reflects this instance's choice.
                sslCiphers = CiscoJCENativeCrypto.SSL_get_ciphers(sslNativeRef);
            }

            // The set removes duplicates. For example, two RSA suites and one ECDHE_ECDSA suite
            // give {"RSA", "EC"}, which means two setCertificate calls.
            for (long sslCipherNativePointer : sslCiphers) {
                String keyType = getServerKeyType(sslCipherNativePointer);
                if (keyType != null) {
                    keyTypes.add(keyType);
                }
            }

            // For each key type, the chooser picks an alias; a null alias makes setCertificate a
            // no-op. A CertificateEncodingException is logged and rethrown as an IOException.
            X509KeyManager keyManager = getX509KeyManager();
            if (keyManager != null) {
                for (String keyType : keyTypes) {
                    try {
                        setCertificate(sslNativeRef, chooser.chooseServerAlias(x509KeyManager, keyType));
                    } catch (CertificateEncodingException ex) {
                        IOException e = new IOException(ex);
                        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                            logger.error("setSSLParameters - {}", Throwables.getSummary(e));
                        throw e;
                    }
                }
            }
        }

        // PSK callbacks are enabled only when a PSK manager exists and at least one enabled suite
        // name contains "PSK" anywhere; null entries are skipped.
        PSKKeyManager pskKeyManager = getPSKKeyManager();
        if (pskKeyManager != null) {
            boolean pskEnabled = false;
            for (String enabledCipherSuite : enabledCipherSuites) {
                if (enabledCipherSuite != null && enabledCipherSuite.contains("PSK")) {
                    pskEnabled = true;
                    break;
                }
            }
            if (pskEnabled) {
                // A client only enables its callback. A server also enables its callback and
                // installs an identity hint, which needs a non-null pskCallbacks.
                if (client_mode) {
                    synchronized (sslNativeRef) {
                        CiscoJCENativeCrypto.SSL_set_psk_client_callback_enabled(sslNativeRef, true);
                    }
                } else {
                    synchronized (sslNativeRef) {
                        CiscoJCENativeCrypto.SSL_set_psk_server_callback_enabled(sslNativeRef, true);

                        // Set the server PSK identity hint
                        String identityHint = pskCallbacks.chooseServerPSKIdentityHint(pskKeyManager);
                        CiscoJCENativeCrypto.SSL_use_psk_identity_hint(sslNativeRef, identityHint);
                    }
                }
            }
        }

        // Tickets are off by default. Here SSL_OP_NO_TICKET is cleared when useSessionTickets is
        // true and set otherwise, so the option always matches the field whatever state the handle
        // had before.
        if (useSessionTickets) {
            synchronized (sslNativeRef) {
                CiscoJCENativeCrypto.SSL_clear_options(sslNativeRef, CiscoJCENativeCrypto.get_SSL_OP_NO_TICKET());
            }
        } else {
            synchronized (sslNativeRef) {
                CiscoJCENativeCrypto.SSL_set_options(sslNativeRef, CiscoJCENativeCrypto.get_SSL_OP_NO_TICKET());
            }
        }

        // SNI is sent in either mode when enabled and the hostname passes
        // AddressUtils.isValidSniHostname. getUseSni can throw here if the system property holds
        // an unexpected value.
        if (getUseSni() && AddressUtils.isValidSniHostname(sniHostname)) {
            synchronized (sslNativeRef) {
                CiscoJCENativeCrypto.SSL_set_tlsext_host_name(sslNativeRef, sniHostname);
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setSSLParameters - {}", "CJLP-Exit: ");
    }

    /**
     * Whether the TLS stack is allowed to send a indication the name of the host
     * the client is contacting when handshaking.
     */
    private boolean isSniEnabledByDefault() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("isSniEnabledByDefault - {}", "CJLP-Enter: ");

        // The default "true" applies when the property is absent, so SNI is on unless it is
        // switched off explicitly.
        String enableSNI = System.getProperty(SYS_JSSE_ENABLE_SNI_EXTENSION, "true");

        // Matching ignores case, so "TRUE" and "True" are both accepted.
        if ("true".equalsIgnoreCase(enableSNI)) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("isSniEnabledByDefault - {}", "CJLP-Exit: ");
            return true;
        } else if ("false".equalsIgnoreCase(enableSNI)) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("isSniEnabledByDefault - {}", "CJLP-Exit: ");
            return false;
        } else {
            // Any other value, such as "yes" or "1", is rejected with a RuntimeException instead
            // of being treated as false.
            RuntimeException e = new RuntimeException(
                    "Can only set \"" + SYS_JSSE_ENABLE_SNI_EXTENSION + "\" to \"true\" or \"false\"");
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("isSniEnabledByDefault - {}", Throwables.getSummary(e));
            throw e;
        }
    }

    /**
     * Sets the server's peer verification mode and CA list on the handle; in client mode it
     * changes nothing.
     */
    void setCertificateValidation(NativeRef.SSL sslNativeRef) throws IOException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setCertificateValidation - {}", "CJLP-Enter: ");
        // setup peer certificate verification
        if (!client_mode) {
            // needing client auth takes priority...
            boolean certRequested;
            // Need is checked first; because the setters clear each other, at most one of the two
            // flags is true anyway.
            if (getNeedClientAuth()) {
                synchronized (sslNativeRef) {
                    CiscoJCENativeCrypto.SSL_set_verify(sslNativeRef, CiscoJCENativeCrypto.get_SSL_VERIFY_PEER() | CiscoJCENativeCrypto.get_SSL_VERIFY_FAIL_IF_NO_PEER_CERT());
                }
                certRequested = true;
                // ... over just wanting it...
            } else if (getWantClientAuth()) {
                synchronized (sslNativeRef) {
                    CiscoJCENativeCrypto.SSL_set_verify(sslNativeRef, CiscoJCENativeCrypto.get_SSL_VERIFY_PEER());
                }
                certRequested = true;
                // ... and if neither then do no client authentication.
            } else {
                synchronized (sslNativeRef) {
                    CiscoJCENativeCrypto.SSL_set_verify(sslNativeRef, CiscoJCENativeCrypto.get_SSL_VERIFY_NONE());
                }
                certRequested = false;
            }
            // A CA list is sent only when a certificate is requested and the trust manager reports
            // at least one accepted issuer.
            if (certRequested) {
                X509TrustManager trustManager = getX509TrustManager();
                X509Certificate[] issuers = trustManager.getAcceptedIssuers();
                if ((issuers != null) && (issuers.length != 0)) {
                    byte[][] issuersBytes;
                    try {
                        issuersBytes = encodeIssuerX509Principals(issuers);
                    } catch (CertificateEncodingException ex) {
                        IOException e = new IOException("Problem encoding principals", ex);
                        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                            logger.error("setCertificateValidation - {}", Throwables.getSummary(e));
                        throw e;
                    }
                    synchronized (sslNativeRef) {
                        CiscoJCENativeCrypto.SSL_set_client_CA_list(sslNativeRef, issuersBytes);
                    }
                }
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setCertificateValidation - {}", "CJLP-Exit: ");
    }

    /**
     * Decides, after a handshake, whether the candidate from getSessionToReuse was resumed. If so,
     * it returns that candidate; if not, it returns a new session object.
     */
    OpenSSLSessionImpl setupSession(NativeRef.SSL_SESSION sslSessionRef, NativeRef.SSL sslNativeRef,
            OpenSSLSessionImpl sessionToReuse, String hostname, int port, boolean handshakeCompleted) throws IOException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setupSession - {}", "CJLP-Enter: ");
        OpenSSLSessionImpl sslSession = null;

        byte[] sessionId = null;

        // select/configure the the session to use for this SSLSocket
        synchronized (sslSessionRef) {
            // Get the session Id for the session we've been given
            sessionId = CiscoJCENativeCrypto.SSL_SESSION_session_id(sslSessionRef);
        }

        // Check whether the sessionToReuse has been successfully resumed.
        if (sessionToReuse != null &&
                Arrays.equals(sessionToReuse.getId(), sessionId)) {
            // Current session has been re-used successfully, so return a reference to that.
            sslSession = sessionToReuse;

            // update last accessed time
            sslSession.lastAccessedTime = System.currentTimeMillis();
            // The reused session is reopened, its access time refreshed, and the static resumption
            // count raised before the passed-in native ref is freed.
            sslSession.markClosed(false);
            numResumedSessions++;
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.DEBUG))
                logger.debug("setupSession - resuming session ({} so far)", numResumedSessions);

            // we've resumed so free the native session reference
            sslSessionRef.free();
        } else { // I.e.  the session has not been reused (and may never be).
            // A new session takes its local and peer chains from the handle, and either may be
            // null when the native call returns no refs.
            X509Certificate[] localCertificates = null;
            X509Certificate[] peerCertificates = null;
            synchronized (sslNativeRef) {
                // Both chains are read under one handle lock so that they reflect the same handle
                // state.
                localCertificates = createCertChain(CiscoJCENativeCrypto.SSL_get_certificate(sslNativeRef));
                peerCertificates = createCertChain(CiscoJCENativeCrypto.SSL_get_peer_cert_chain(sslNativeRef));
            }
            // The session records the host, port and the context chosen by client_mode at this
            // moment.
            sslSession = new OpenSSLSessionImpl(sslSessionRef, localCertificates, peerCertificates, hostname, port, getSessionContext());
            // only cache the session once the handshake has completed
            if (handshakeCompleted) {
                // An unfinished handshake still gets a session object, but it is kept out of the
                // cache.
                getSessionContext().putSession(sslSession);
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setupSession - {}", "CJLP-Exit: ");
        return sslSession;
    }

    /**
     * Answers the native client-certificate request by turning the server's certificate types and
     * CA names into key types and issuers, asking the chooser for an alias, and installing it.
     */
    void chooseClientCertificate(byte[] keyTypeBytes, byte[][] asn1DerEncodedPrincipals, NativeRef.SSL sslNativeRef,
            AliasChooser chooser) throws SSLException, CertificateEncodingException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("chooseClientCertificate - {}", "CJLP-Enter: ");
        // Example: codes for RSA_SIGN, RSA_FIXED_DH and ECDSA_SIGN give {"RSA", "EC"}, because
        // duplicates collapse and unknown codes are dropped.
        Set<String> keyTypesSet = SSLParametersImpl.getSupportedClientKeyTypes(keyTypeBytes);
        // The set is a HashSet, so the order of keyTypes handed to the chooser carries no
        // preference.
        String[] keyTypes = keyTypesSet.toArray(new String[keyTypesSet.size()]);
        X500Principal[] issuers;
        // A null principal list is passed on as null issuers rather than an empty array.
        if (asn1DerEncodedPrincipals == null) {
            issuers = null;
        } else {
            issuers = new X500Principal[asn1DerEncodedPrincipals.length];
            for (int i = 0; i < asn1DerEncodedPrincipals.length; ++i) {
                issuers[i] = new X500Principal(asn1DerEncodedPrincipals[i]);
            }
        }
        X509KeyManager keyManager = getX509KeyManager();
        // With no X509 key manager the alias is null, and setCertificate installs nothing, so no
        // client certificate is offered.
        String alias = (keyManager != null)
                ? chooser.chooseClientAlias(keyManager,
                                            issuers,
                                            keyTypes)
                : null;
        setCertificate(sslNativeRef, alias);
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("chooseClientCertificate - {}", "CJLP-Exit: ");
    }

    /**
     * Called when the client side of a PSK handshake needs an identity and key.
     *
     * @param identityHint       the PSK identity hint sent by the server
     * @param identityBytesOut   output parameter for the PSK identity. UTF-8 NULL terminated.
     * @param key                output parameter for the PSK key data.
     * @param pskCallbacks       instance of PSKCallbacks to use
     * @return the length of the PSK written to key. 0 means no appropriate PSK.
     */
    int clientPSKKeyRequested(String identityHint, byte[] identityBytesOut, byte[] key, PSKCallbacks pskCallbacks) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clientPSKKeyRequested - {}", "CJLP-Enter: ");
        // With no PSK manager, 0 is returned at once and neither output buffer is touched.
        final PSKKeyManager pskKeyManager = getPSKKeyManager();
        if (pskKeyManager == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clientPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        }

        String identity = pskCallbacks.chooseClientPSKIdentity(pskKeyManager, identityHint);

        final byte[] identityBytes;
        // A null identity is treated as empty, and the empty string is then what getPSKKey
        // receives as the identity.
        if (identity == null) {
            identity = "";
            identityBytes = new byte[0];
        } else if (identity.isEmpty()) {
            identityBytes = new byte[0];
        } else {
            try {
                identityBytes = identity.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                RuntimeException e = new RuntimeException("UTF-8 encoding not supported", ex);
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("clientPSKKeyRequested - {}", Throwables.getSummary(e));
                throw e;
            }
        }

        // The buffer needs room for the bytes plus a terminator. For example, "abc" needs 4 bytes:
        // a 4-byte buffer gets 'a','b','c',0, while a 3-byte buffer makes the method return 0.
        if (identityBytes.length + 1 > identityBytesOut.length) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clientPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        } else {
            if (identityBytes.length > 0) {
                System.arraycopy(identityBytes, 0, identityBytesOut, 0, identityBytes.length);
            }
        }
        // The terminator is written at the end of the copied bytes, so an empty identity leaves
        // just a single 0 at index 0.
        identityBytesOut[identityBytes.length] = '\0';

        // The key is looked up with the server's hint and the identity actually written out, so
        // both sides of the exchange agree.
        SecretKey secretKey = pskCallbacks.getPSKKey(pskKeyManager, identityHint, identity);
        byte[] secretKeyBytes = secretKey.getEncoded();
        // Returning 0 tells the native side there is no usable PSK; that happens when the key has
        // no encoding or is longer than the key buffer.
        if (secretKeyBytes == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clientPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        } else if (secretKeyBytes.length > key.length) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clientPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        } else {
            // The key is copied to the start of the buffer, and bytes after the returned length
            // are left as they were.
            System.arraycopy(secretKeyBytes, 0, key, 0, secretKeyBytes.length);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clientPSKKeyRequested - {}", "CJLP-Exit: ");
            return secretKeyBytes.length;
        }
    }

    /**
     * Called when the server side of a PSK handshake needs the key for a client identity.
     *
     * @param identityHint       the PSK identity hint of the server
     * @param identity           the PSK identity sent by the client
     * @param key                output parameter for the PSK key data.
     * @param pskCallbacks       instance of PSKCallbacks to use
     * @return the length of the PSK written to key. 0 means no appropriate PSK.
     */
    int serverPSKKeyRequested(String identityHint, String identity, byte[] key, PSKCallbacks pskCallbacks) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("serverPSKKeyRequested - {}", "CJLP-Enter: ");
        // Same contract as the client side but without an identity buffer; the identity comes from
        // the client.
        final PSKKeyManager pskKeyManager = getPSKKeyManager();
        if (pskKeyManager == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("serverPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        }

        // The returned length is the key's encoded size. For example, a 16-byte key with a 64-byte
        // buffer copies 16 bytes and returns 16, while an 8-byte buffer returns 0.
        SecretKey secretKey = pskCallbacks.getPSKKey(pskKeyManager, identityHint, identity);
        byte[] secretKeyBytes = secretKey.getEncoded();
        if (secretKeyBytes == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("serverPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        } else if (secretKeyBytes.length > key.length) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("serverPSKKeyRequested - {}", "CJLP-Exit: ");
            return 0;
        } else {
            System.arraycopy(secretKeyBytes, 0, key, 0, secretKeyBytes.length);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("serverPSKKeyRequested - {}", "CJLP-Exit: ");
            return secretKeyBytes.length;
        }
    }

    /**
     * Interface for selecting alias for use for Client and Server
     * Certificates. This becomes complicated due to KeyStore and
     * KeyManager.
     *
     * Customized TrustManager and KeyManager need special logic
     * can create a customized Chooser.
     */
    public interface AliasChooser {
        /**
         * Called by setSSLParameters once per key type needed by the server's suites; a null
         * result means no certificate is installed for that type.
         */
        public String chooseServerAlias(X509KeyManager keyManager,
                                        String keyType);

        /**
         * Called by chooseClientCertificate; issuers may be null when the server sent no CA names,
         * and a null result means no client certificate.
         */
        public String chooseClientAlias(X509KeyManager keyManager,
                                        X500Principal[] issuers,
                                        String[] keyTypes);
    }

    public interface PSKCallbacks {
        /**
         * Called by setSSLParameters in server mode when PSK suites are enabled; the result goes
         * straight to the native identity hint.
         */
        public String chooseServerPSKIdentityHint(PSKKeyManager keyManager);

        /**
         * Called by clientPSKKeyRequested; a null result is treated as an empty identity.
         */
        public String chooseClientPSKIdentity(PSKKeyManager keyManager,
                                            String identityHint);

        /**
         * Shared by both PSK request methods; the returned key's encoded bytes are what get copied
         * into the native buffer.
         */
        public SecretKey getPSKKey(PSKKeyManager keyManager, String identityHint, String identity);
    }

    /**
     * Returns the cached client session for the given host and port if its protocol
     * and cipher suite are still enabled, otherwise null.
     */
    OpenSSLSessionImpl getCachedClientSession(ClientSessionContext sessionContext, String hostName, int port) {
        // A null host name skips the lookup entirely, so sessions without a host are never reused.
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getCachedClientSession - {}", "CJLP-Enter: ");
        if (hostName == null) { // no host name, nothing to look up
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("getCachedClientSession - {}", "CJLP-Exit: ");
            return null;
        }
        // The lookup is by host and port only; the checks below then drop sessions whose settings
        // are no longer enabled.
        OpenSSLSessionImpl session = sessionContext.getSession(hostName, port);
        if (session == null) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("getCachedClientSession - {}", "CJLP-Exit: ");
            return null;
        }

        /*
         * Check that the protocol and cipher suite of
         * this session are among the enabled ones.
         */
        String protocol = session.getProtocol();
        boolean protocolFound = false;
        // Exact, case-sensitive matching. For example, a session that used "TLSv1.2" is rejected
        // when only "TLSv1.3" is enabled.
        for (String enabledProtocol : enabledProtocols) {
            if (protocol.equals(enabledProtocol)) {
                protocolFound = true;
                break;
            }
        }
        if (!protocolFound) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("getCachedClientSession - {}", "CJLP-Exit: ");
            return null;
        }

        String cipherSuite = session.getCipherSuite();
        boolean cipherSuiteFound = false;
        // The suite must also still be enabled, so narrowing the cipher list also prevents
        // resuming older sessions.
        for (String enabledCipherSuite : enabledCipherSuites) {
            if (cipherSuite.equals(enabledCipherSuite)) {
                cipherSuiteFound = true;
                break;
            }
        }
        if (!cipherSuiteFound) {
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("getCachedClientSession - {}", "CJLP-Exit: ");
            return null;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getCachedClientSession - {}", "CJLP-Exit: ");
        return session;
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the session contexts, managers and
     * current arrays with the original, while later setter calls replace arrays on one instance
     * only.
     */
    @Override
    protected Object clone() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("clone - {}", "CJLP-Enter: ");
        try {
            Object ret = super.clone();
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("clone - {}", "CJLP-Exit: ");
            return ret;
        } catch (CloneNotSupportedException ex) {
            // Raised as an AssertionError because the class implements Cloneable, so super.clone
            // is not expected to refuse.
            AssertionError e = new AssertionError(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("clone - {}", Throwables.getSummary(e));
            throw e;
        }
    }

    /**
     * Each call builds a new manager through the platform factory; nothing is cached between
     * instances.
     */
    private static X509KeyManager getDefaultX509KeyManager() throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultX509KeyManager - {}", "CJLP-Enter: ");
        X509KeyManager result = createDefaultX509KeyManager();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultX509KeyManager - {}", "CJLP-Exit: ");
        return result;
    }

    private static X509KeyManager createDefaultX509KeyManager() throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("createDefaultX509KeyManager - {}", "CJLP-Enter: ");
        try {
            // Uses the platform's default KeyManagerFactory algorithm, so the result depends on
            // the JVM's security configuration.
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);

            // Initialised with a null KeyStore and a null password, leaving it to the factory to
            // decide what keys, if any, are available.
            kmf.init(null, null);

            KeyManager[] kms = kmf.getKeyManagers();
            X509KeyManager result = findFirstX509KeyManager(kms);
            if (result == null) {
                KeyManagementException e = new KeyManagementException("No X509KeyManager among default KeyManagers: "
                        + Arrays.toString(kms));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("createDefaultX509KeyManager - {}", Throwables.getSummary(e));
                throw e;
            }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("createDefaultX509KeyManager - {}", "CJLP-Exit: ");
            return result;
        } catch (NoSuchAlgorithmException ex) {
            KeyManagementException e = new KeyManagementException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("createDefaultX509KeyManager - {}", Throwables.getSummary(e));
            throw e;
        } catch (KeyStoreException ex) {
            KeyManagementException e = new KeyManagementException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("createDefaultX509KeyManager - {}", Throwables.getSummary(e));
            throw e;
        } catch (UnrecoverableKeyException ex) {
            KeyManagementException e = new KeyManagementException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("createDefaultX509KeyManager - {}", Throwables.getSummary(e));
            throw e;
        }
    }

    /**
     * Returns the first match in array order, or null if there is none; the constructor only calls
     * it with a non-null array.
     */
    private static X509KeyManager findFirstX509KeyManager(KeyManager[] kms) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstX509KeyManager - {}", "CJLP-Enter: ");
        for (KeyManager km : kms) {
            if (km instanceof X509KeyManager) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("findFirstX509KeyManager - {}", "CJLP-Exit: ");
                return (X509KeyManager)km;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstX509KeyManager - {}", "CJLP-Exit: ");
        return null;
    }

    private static PSKKeyManager findFirstPSKKeyManager(KeyManager[] kms) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstPSKKeyManager - {}", "CJLP-Enter: ");
        for (KeyManager km : kms) {
            if (km instanceof PSKKeyManager) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("findFirstPSKKeyManager - {}", "CJLP-Exit: ");
                return (PSKKeyManager)km;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstPSKKeyManager - {}", "CJLP-Exit: ");
        return null;
    }

    /**
     * Public and uncached: each call asks the default TrustManagerFactory for a new X509 trust
     * manager, or throws KeyManagementException.
     */
    public static X509TrustManager getDefaultX509TrustManager() throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultX509TrustManager - {}", "CJLP-Enter: ");
        X509TrustManager result = createDefaultX509TrustManager();
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultX509TrustManager - {}", "CJLP-Exit: ");
        return result;

    }

    private static X509TrustManager createDefaultX509TrustManager() throws KeyManagementException {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("createDefaultX509TrustManager - {}", "CJLP-Enter: ");
        try {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            // The cast is needed because init is overloaded, and a bare null would be ambiguous
            // between the KeyStore and ManagerFactoryParameters forms.
            tmf.init((KeyStore)null);
            TrustManager[] tms = tmf.getTrustManagers();
            X509TrustManager trustManager = findFirstX509TrustManager(tms);
            if (trustManager == null) {
                KeyManagementException e = new KeyManagementException("No X509TrustManager in among default TrustManagers: "
                                               + Arrays.toString(tms));
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                    logger.error("createDefaultX509TrustManager - {}", Throwables.getSummary(e));
                throw e;
            }
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                logger.trace("createDefaultX509TrustManager - {}", "CJLP-Exit: ");
            return trustManager;
        } catch (NoSuchAlgorithmException ex) {
            KeyManagementException e = new KeyManagementException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("createDefaultX509TrustManager - {}", Throwables.getSummary(e));
            throw e;
        } catch (KeyStoreException ex) {
            KeyManagementException e = new KeyManagementException(ex);
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                logger.error("createDefaultX509TrustManager - {}", Throwables.getSummary(e));
            throw e;
        }
    }

    /**
     * First X509 trust manager in array order, or null when the array has none.
     */
    private static X509TrustManager findFirstX509TrustManager(TrustManager[] tms) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstX509TrustManager - {}", "CJLP-Enter: ");
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
                    logger.trace("findFirstX509TrustManager - {}", "CJLP-Exit: ");
                return (X509TrustManager)tm;
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("findFirstX509TrustManager - {}", "CJLP-Exit: ");
        return null;
    }

    public String getEndpointIdentificationAlgorithm() {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEndpointIdentificationAlgorithm - {}", "CJLP-Enter: ");
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getEndpointIdentificationAlgorithm - {}", "CJLP-Exit: ");
        return endpointIdentificationAlgorithm;
    }

    /**
     * Sets the endpoint identification algorithm used when checking server
     * certificates. Disabled (null) by default.
     */
    public void setEndpointIdentificationAlgorithm(String endpointIdentificationAlgorithm) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEndpointIdentificationAlgorithm - {}", "CJLP-Enter: ");
        // Stored as given; null is accepted.
        this.endpointIdentificationAlgorithm = endpointIdentificationAlgorithm;
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("setEndpointIdentificationAlgorithm - {}", "CJLP-Exit: ");
    }

    /*
     * Given a cipher, determine what type of KeyManager we need.
     * Returns RSA, DSA, EC, EC_EC or EC_RSA for the known methods, otherwise
     * the normalized authentication method name itself.
     */
    public static String getServerKeyType(long sslCipherNative) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getServerKeyType - {}", "CJLP-Enter: ");
        // The native cipher's authentication method name is normalised and then mapped to the key
        // type expected by X509KeyManager.chooseServerAlias.
        String keyExchangeAlgorithm = CiscoJCENativeCrypto.SSL_CIPHER_authentication_method(sslCipherNative);
        // Workarounds for different ways to name the same protocol
        keyExchangeAlgorithm = keyExchangeAlgorithm.replaceAll("DSS", "DSA").replaceAll("SRP_", "");
        String ret = keyExchangeAlgorithm;
        // Known names collapse to a key type; for example, "ECDHE_RSA" gives "RSA" and "ECDH_RSA"
        // gives "EC_RSA". Any other name is returned as it is after normalisation.
        switch (keyExchangeAlgorithm) {
            case "RSA":
            case "DH_RSA":
            case "DHE_RSA":
            case "ECDHE_RSA":
                ret = "RSA";
                break;
            case "DH_DSA":
            case "DHE_DSA":
            case "ECDHE_DSA":
                ret = "DSA";
                break;
            case "ECDHE_ECDSA":
                ret = "EC";
                break;
            case "ECDH_ECDSA":
                ret = "EC_EC";
                break;
            case "ECDH_RSA":
                ret = "EC_RSA";
                break;
            default:
                break;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getServerKeyType - {} returning key type \"{}\"", "CJLP-Exit: ", ret);
        return ret;
    }

    public static String getClientKeyType(byte clientCertificateType) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getClientKeyType - {}", "CJLP-Enter: ");
        String ret = null;
        // Compared through getters, not a switch, because the native constants are not
        // compile-time values.
        if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_DSS_FIXED_DH()) { // DH with fixed DSS
            ret = "DSA";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_DSS_SIGN()) { // DSS signing
            ret = "DSA";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_ECDSA_FIXED_ECDH()) {
            ret = "EC_EC";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_ECDSA_SIGN()) {
            ret = "EC";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_GOST01_SIGN()) { // GOST 34.10.01
            // Both GOST types return an empty string, not null, so getSupportedClientKeyTypes
            // still adds them to its set.
            ret = "";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_GOST94_SIGN()) { // GOST 34.10.94
            ret = "";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_RSA_FIXED_DH()) { // RSA with fixed DH
            ret = "RSA";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_RSA_FIXED_ECDH()) { // RSA with fixed ECDH
            ret = "RSA";
        } else if (clientCertificateType == CiscoJCENativeCrypto.get_TLS_CT_RSA_SIGN()) {
            ret = "RSA";
        } else { // unknown certificate type
            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
                logger.warn("getClientKeyType - Could not convert certificate type {} to client key type", Byte.valueOf(clientCertificateType));
            ret = null;
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getClientKeyType - {}returning \"{}\"", "CJLP-Exit: ", ret);
        return ret;
    }

    public static Set<String> getSupportedClientKeyTypes(byte[] clientCertificateTypes) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSupportedClientKeyTypes - {}", "CJLP-Enter: ");
        // Sized by the input length as a capacity hint only; the set ends up smaller when codes
        // repeat, map to the same type, or are unknown.
        Set<String> result = new HashSet<String>(clientCertificateTypes.length);
        for (byte keyTypeCode : clientCertificateTypes) {
            String keyType = getClientKeyType(keyTypeCode);
            if (keyType != null) {
                result.add(keyType);
            }
        }
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getSupportedClientKeyTypes - {}", "CJLP-Exit: ");
        return result;
    }

    /**
     * Provides the default ciphers from native code in the expected form
     * for SSLParameters.
     */
    private static String[] getDefaultCipherSuites(boolean x509CipherSuitesNeeded, boolean pskCipherSuitesNeeded) {
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultCipherSuites - {}", "CJLP-Enter: ");
        // Returns the native library's supported suite list as given by getSupportedCipherSuites.
        String[] ret = CiscoJCENativeCrypto.getSupportedCipherSuites();
        // TODO filter according to what kind of ciphers we need
        if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
            logger.trace("getDefaultCipherSuites - {}", "CJLP-Exit: ");
        return ret;
    }

}
