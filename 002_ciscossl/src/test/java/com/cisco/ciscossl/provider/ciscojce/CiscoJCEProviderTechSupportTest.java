package com.cisco.ciscossl.provider.ciscojce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Tech support, with CISCOJ_TECH_SUPPORT=true and CISCOJ_TECH_SUPPORT_REQ naming a request file
 * (see pom.xml). The provider class must not be loaded before this test: the dump goes to
 * System.out as it is then.
 */
class CiscoJCEProviderTechSupportTest {

    private static final String END = "***END CiscoJ Technical Support Information Dump***";

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void constructionAndTheTimerTickWriteTheDump() throws Exception {
        final File request = new File(System.getenv("CISCOJ_TECH_SUPPORT_REQ"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        final PrintStream stderr = System.err;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            request.getParentFile().mkdirs();
            request.createNewFile();
            // construction writes the dump once
            Security.insertProviderAt(new CiscoJCEProvider(), 1);
            // the timer's first tick, 2 s on, finds the request file and writes it again
            final long deadline = System.currentTimeMillis() + 10000;
            while (count(out.toString(StandardCharsets.UTF_8), END) < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            request.delete();
            System.setOut(stdout);
            System.setErr(stderr);
        }
        final String dump = out.toString(StandardCharsets.UTF_8);
        final String threads = err.toString(StandardCharsets.UTF_8);
        final String nl = System.lineSeparator();
        assertEquals(2, count(dump, END));
        assertTrue(dump.contains("----> uname -a:" + nl + "Linux"));
        assertTrue(dump.contains("----> Begin JNI Technical Support Information:" + nl + "library: "
                + CiscoJCEProvider.getCiscoJJniVersion()));
        assertTrue(dump.contains("FIPS mode flag: on"));
        assertTrue(dump.contains("----> Begin System Properties Information:" + nl + "-- listing properties --"));
        assertTrue(dump.contains("java.version=" + System.getProperty("java.version")));
        // thread stacks and memory go to System.err, from the constructing thread and the timer's
        assertTrue(threads.contains("Begin stack trace dump for all threads of process main"));
        assertTrue(threads.contains("Begin stack trace dump for all threads of process CiscoJCE Config Verify Timer"));
        assertTrue(threads.contains("Stack trace for thread CiscoJCE Config Verify Timer"));
        assertTrue(threads.contains("Max Memory:"));
    }
}
