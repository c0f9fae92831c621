package com.cisco.ciscossl.ciscojutils.fips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The audit with the provider first, in FIPS mode. What the provider serves grows with the other
 * provider issues, so the count is checked against the audit's own printout, not a number.
 */
class FIPSCheckerTest {

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    @Test
    void countsEveryProbeThatTheExpectedProviderDoesNotServe() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        final int count;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            count = FIPSChecker.audit();
        } finally {
            System.setOut(stdout);
        }
        final String text = out.toString(StandardCharsets.UTF_8);
        final List<String> violations = Arrays.stream(text.split("\\R"))
                .filter(line -> line.startsWith("ERROR! ") || line.startsWith("No provider for "))
                .collect(Collectors.toList());
        assertEquals(violations.size(), count);

        final Matcher jce = Pattern.compile("Of 34 JCE features audited, CiscoJCE not servicing (\\d+) of them").matcher(text);
        assertTrue(jce.find());
        // no CiscoJSSE provider exists, so each of the 14 JSSE probes counts
        assertTrue(text.contains("Of 14 JSSE features audited, CiscoJSSE not servicing 14 of them"));
        assertEquals(count, Integer.parseInt(jce.group(1)) + 14);

        // never served here: SecretKeyFactory AES and DESEDE; MD5 is not registered in FIPS mode
        for (String probe : new String[] { "SecretKeyFactory(AES)", "SecretKeyFactory(DESEDE)", "MessageDigest(MD5)",
                "Signature(SHA256withRSA)", "CertPathValidator(PKIX)" }) {
            assertTrue(violations.stream().anyMatch(line -> line.contains(probe)), probe);
        }
        // served by the provider, so not counted
        for (String probe : new String[] { "Cipher(AES)", "MessageDigest(SHA-256)", "Mac(HMACSHA256)", "SecureRandom(FIPSPRNG)" }) {
            assertTrue(violations.stream().noneMatch(line -> line.contains(probe)), probe);
        }
    }
}
