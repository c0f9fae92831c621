/*
 * Keeps one IV that the engineInit forms set and the getters read back, so an init call must come
 * first. The byte-array init and the encoded getter are inverses: one parses a DER OCTET STRING
 * into the IV, the other wraps the IV in one. The format argument is ignored both ways.
 */
package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * The AlgorithmParameters of the AES and DESede ciphers: their IV, given as an IvParameterSpec
 * or a GCMParameterSpec and handed out as an IvParameterSpec. Encoded, the IV is an ASN.1 OCTET
 * STRING.
 */
public class BlockCipherParameters extends AlgorithmParametersSpi {

    private byte[] iv;

    public BlockCipherParameters() {
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (paramSpec instanceof IvParameterSpec) {
            iv = ((IvParameterSpec) paramSpec).getIV();
        } else if (paramSpec instanceof GCMParameterSpec) {
            // Only the IV is kept; the GCM tag length is dropped, so a GCM spec comes back as a
            // plain IvParameterSpec.
            iv = ((GCMParameterSpec) paramSpec).getIV();
        } else {
            throw new InvalidParameterSpecException("IvParameterSpec or GCMParameterSpec required");
        }
    }

    @Override
    protected void engineInit(byte[] params) throws IOException {
        ASN1Primitive encoded = ASN1Primitive.fromByteArray(params);
        // Any other ASN.1 type, such as a SEQUENCE, is rejected.
        if (!(encoded instanceof ASN1OctetString)) {
            throw new IOException("The IV must be an OCTET STRING");
        }
        iv = ((ASN1OctetString) encoded).getOctets();
    }

    @Override
    protected void engineInit(byte[] params, String format) throws IOException {
        engineInit(params);
    }

    @Override
    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
            throws InvalidParameterSpecException {
        // Passes for IvParameterSpec or a supertype such as AlgorithmParameterSpec; asking for
        // GCMParameterSpec fails.
        if (!paramSpec.isAssignableFrom(IvParameterSpec.class)) {
            throw new InvalidParameterSpecException("Only IvParameterSpec is available");
        }
        return paramSpec.cast(new IvParameterSpec(iv));
    }

    @Override
    protected byte[] engineGetEncoded() throws IOException {
        // An 8-byte DESede IV encodes as tag 0x04, length 0x08, then the 8 bytes: 10 bytes in all.
        return new DEROctetString(iv).getEncoded();
    }

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    @Override
    protected String engineToString() {
        return "BlockCipherParameters";
    }
}
