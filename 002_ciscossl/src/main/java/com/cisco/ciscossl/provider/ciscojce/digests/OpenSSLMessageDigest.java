/*
 * Implements the JCA MessageDigest service by driving a native digest context through
 * CiscoJCENativeCrypto. The constructor creates the context and initialises it with the JCA name
 * lower-cased and stripped of hyphens, e.g. SHA-256 becomes sha256. engineUpdate feeds bytes, and
 * engineDigest finalises and then calls engineReset, which cleans and reinitialises the same
 * context for the next message. When ctx is 0, after a tolerated MD5 or MD2 init failure or a test
 * variable, the object still exists: updates and resets only log warnings, engineDigest returns
 * null and the length is 0. freeCtx releases the context on those constructor paths and from
 * finalize.
 */
package com.cisco.ciscossl.provider.ciscojce.digests;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCENativeCrypto;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.utils.Throwables;

import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSSLMessageDigest extends MessageDigestSpi {

   private static final Logger logger = LoggerFactory.getLogger(OpenSSLMessageDigest.class);

   /**
    * Native digest context handle, where 0 means no usable context.
    */
   private long ctx = 0;
   private byte[] singleByte = new byte[1];
   private String algorithm = null;

   public static OpenSSLMessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
      return new OpenSSLMessageDigest(algorithm);
   }

   private OpenSSLMessageDigest(String algorithm) throws NoSuchAlgorithmException {

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("OpenSSLMessageDigest - {}Requesting {}", "CJLP-Enter: ", algorithm);

      // The field keeps the name as passed. The local parameter may be changed below, and
      // engineReset always reinitialises from the field.
      this.algorithm = algorithm;

      // For test, we force SHA384 to fail. That will fail our code and fall through to another provider
      if (algorithm.equalsIgnoreCase("SHA-384")) {

         String CiscoJTestConstructorFailure = System.getenv("CISCOJ_TEST_CONSTRUCTOR_FAILURE");
         // Under the test variable, SHA-384 is swapped for a name that is used only for the native
         // init in this constructor. If that init throws, the RuntimeException branch below is
         // taken, because the name is neither MD5 nor MD2.
         if (CiscoJTestConstructorFailure != null) {

            if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
               logger.warn("OpenSSLMessageDigest - CISCOJ_TEST_CONSTRUCTOR_FAILURE set and SHA384 specified, change to SHA86 to induce failure so control will fall through to SunJCE.  This is intended for testing only!!");

            algorithm = "SHA86";
         }
      }

      ctx = CiscoJCENativeCrypto.EVP_MD_CTX_create();

      String CiscoJTestConstructorFailure = System.getenv("CISCOJ_TEST_CONSTRUCTOR_FAILURE1");
      // A second test variable frees the context right after creation, so the object is built with
      // ctx 0 and no init is attempted.
      if (CiscoJTestConstructorFailure != null) {
         if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
            logger.warn("OpenSSLMessageDigest - CISCOJ_TEST_CONSTRUCTOR_FAILURE1 set so forcing failure of EVP_new");
         freeCtx();
      }

      if (ctx != 0) {
         try {
            CiscoJCENativeCrypto.EVP_DigestInit(ctx, algorithm.replace("-", "").toLowerCase());
         } catch (Exception ex) {

            // A failed init for MD5 or MD2 is tolerated: it is logged at INFO and the context is
            // freed, so construction completes but the instance computes nothing.
            if (algorithm.equals("MD5") || algorithm.equals("MD2")) {
               if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.INFO)) {
                  if (CiscoJCEProvider.getFipsEnabled()) {
                     logger.info("MessageDigest.getInstance({}) while in FIPS mode.  Any use of this instantiation will result in an error.", algorithm);
                  } else {
                     logger.info("MessageDigest.getInstance({}) while in non-FIPS mode. Any use of this instantiation will result in an error if libcrypto was built without {} support.", algorithm, algorithm);
                  }
               }
               freeCtx();
            } else {

               // A failed init for any other algorithm calls handleConstructorFailure and
               // propagates as an unchecked exception.
               RuntimeException e = new RuntimeException("No context returned from EVP_new for algorithm " + algorithm);
               if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR))
                  logger.error("OpenSSLMessageDigest - {}", Throwables.getSummary(e));
               CiscoJCEProvider.handleConstructorFailure(OpenSSLMessageDigest.class.getName());
               throw e;
            }
         }
      }
      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("OpenSSLMessageDigest - {}", "CJLP-Exit: ");
   }

   @Override
   protected byte[] engineDigest() {

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineDigest - {}{}", "CJLP-Enter: ", algorithm);

      byte[] result;
      if (ctx != 0) {
         // The buffer size comes from the native context, e.g. 32 for sha256. The reset afterwards
         // lets the same instance start the next message.
         result = new byte[CiscoJCENativeCrypto.EVP_DigestSize(ctx)];
         CiscoJCENativeCrypto.EVP_DigestFinal(ctx, result, 0);
         engineReset();
      } else {
         if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
            logger.warn("engineDigest - No context with which to perform engineDigest");
         // Null, not an empty array, is what callers get when there is no context.
         result = null;
      }

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineDigest - {}{}", "CJLP-Exit: ", algorithm);
      return result;
   }

   @Override
   protected void engineReset() {

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineReset - {}{}", "CJLP-Enter: ", algorithm);

      if (ctx != 0) {
         // Cleanup followed by init on the same handle reuses the native allocation and always
         // uses the name held in the field.
         CiscoJCENativeCrypto.EVP_MD_CTX_cleanup(ctx);
         CiscoJCENativeCrypto.EVP_DigestInit(ctx, algorithm.replace("-", "").toLowerCase());
      } else {
         if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
            logger.warn("engineReset - No context with which to perform engineReset");
      }

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineReset - {}{}", "CJLP-Exit: ", algorithm);
   }

   @Override
   protected int engineGetDigestLength() {

      int digestLength;
      if (ctx != 0) {
         digestLength = CiscoJCENativeCrypto.EVP_DigestSize(ctx);
      } else {
         if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
            logger.warn("engineGetDigestLength - No context with which to retrieve digest length");
         // Reports 0 when no context is present.
         digestLength = 0;
      }
      return digestLength;
   }

   @Override
   protected void engineUpdate(byte input) {

      // Reuses a shared buffer without synchronization, so an instance should not be shared
      // between threads without outside locking.
      singleByte[0] = input;
      engineUpdate(singleByte, 0, 1);
   }

   @Override
   protected void engineUpdate(byte[] input, int offset, int len) {

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineUpdate - {}{} offset = {} len = {}", "CJLP-Enter: ", algorithm, offset, len);

      if (ctx != 0) {
         CiscoJCENativeCrypto.EVP_DigestUpdate(ctx, input, offset, len);
      } else {
         if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.WARN))
            logger.warn("engineUpdate - No context with which to perform engineUpdate");
      }

      if (CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE))
         logger.trace("engineUpdate - {}{} offset = {} len = {}", "CJLP-Exit: ", algorithm, offset, len);
   }

   @Override
   protected synchronized void finalize() throws Throwable {
      try {
         freeCtx();
      } finally {
         super.finalize();
      }
   }

   /**
    * Repeat calls do nothing, because ctx is zeroed after destroy; this covers finalize running
    * after a constructor path already freed the context.
    */
   private void freeCtx() {
      if (ctx != 0) {
         CiscoJCENativeCrypto.EVP_MD_CTX_destroy(ctx);
         ctx = 0;
      }
   }

   /**
    * Each nested class fixes one JCA name for a public no-arg constructor. MD5 and MD2 may end up
    * with ctx 0 when native init rejects them.
    */
   public static class SHA1 extends OpenSSLMessageDigest {
      public SHA1() throws NoSuchAlgorithmException {
         super("SHA-1");
      }
   }

   public static class SHA224 extends OpenSSLMessageDigest {
      public SHA224() throws NoSuchAlgorithmException {
         super("SHA-224");
      }
   }

   public static class SHA256 extends OpenSSLMessageDigest {
      public SHA256() throws NoSuchAlgorithmException {
         super("SHA-256");
      }
   }

   public static class SHA384 extends OpenSSLMessageDigest {
      public SHA384() throws NoSuchAlgorithmException {
         super("SHA-384");
      }
   }

   public static class SHA512 extends OpenSSLMessageDigest {
      public SHA512() throws NoSuchAlgorithmException {
         super("SHA-512");
      }
   }


   public static class MD5 extends OpenSSLMessageDigest {
      public MD5() throws NoSuchAlgorithmException {
         super("MD5");
      }
   }

   public static class MD2 extends OpenSSLMessageDigest {
      public MD2() throws NoSuchAlgorithmException {
         super("MD2");
      }
   }
}
