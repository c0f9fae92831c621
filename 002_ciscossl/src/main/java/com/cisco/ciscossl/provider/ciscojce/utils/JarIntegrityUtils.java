package com.cisco.ciscossl.provider.ciscojce.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integrity self-check of the jar that holds the provider classes.
 */
public class JarIntegrityUtils {
    private static final Logger logger = LoggerFactory.getLogger(JarIntegrityUtils.class);

    /**
     * Reads every entry of the jar this class was loaded from, so that the JarFile verifies each
     * signed entry against its digest and signature. A signed jar passes only if every entry
     * outside META-INF is signed and verifies. An unsigned jar, or classes not loaded from a jar,
     * pass only when requireSigned is false.
     *
     * @param requireSigned whether an unsigned jar counts as a failure
     * @return true if the check passed
     */
    public static boolean selfIntegrityChecking(boolean requireSigned) {
        final CodeSource source = JarIntegrityUtils.class.getProtectionDomain().getCodeSource();
        final URL location = (source == null) ? null : source.getLocation();
        if (location == null || !location.getPath().endsWith(".jar")) {
            logger.debug("selfIntegrityChecking - classes not loaded from a jar: {}", location);
            return !requireSigned;
        }
        boolean signed = false;
        boolean unsignedEntry = false;
        try (JarFile jar = new JarFile(new File(location.toURI()), true)) {
            final byte[] buf = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                final JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // Reading to the end makes the JarFile check the entry; a mismatch throws
                // SecurityException.
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) != -1) {
                        // read only to verify
                    }
                }
                if (entry.getCodeSigners() != null) {
                    signed = true;
                } else {
                    unsignedEntry = true;
                }
            }
        } catch (IOException | SecurityException | URISyntaxException e) {
            logger.error("selfIntegrityChecking - {}: {}", location, Throwables.getSummary(e));
            return false;
        }
        if (signed) {
            return !unsignedEntry;
        }
        return !requireSigned;
    }
}
