package com.cisco.ciscossl.provider.ciscojce.ciphers;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The AlgorithmParameters of the AES and DESede ciphers. Not implemented yet.
 */
public class BlockCipherParameters extends AlgorithmParametersSpi {

    public BlockCipherParameters() {
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        throw new InvalidParameterSpecException("block cipher parameters are not implemented");
    }

    @Override
    protected void engineInit(byte[] params) throws IOException {
        throw new IOException("block cipher parameters are not implemented");
    }

    @Override
    protected void engineInit(byte[] params, String format) throws IOException {
        throw new IOException("block cipher parameters are not implemented");
    }

    @Override
    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
            throws InvalidParameterSpecException {
        throw new InvalidParameterSpecException("block cipher parameters are not implemented");
    }

    @Override
    protected byte[] engineGetEncoded() throws IOException {
        throw new IOException("block cipher parameters are not implemented");
    }

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        throw new IOException("block cipher parameters are not implemented");
    }

    @Override
    protected String engineToString() {
        return "BlockCipherParameters";
    }
}
