/*
 * Checks Main's command-line handling by sending System.out to a buffer. The stream is replaced
 * once for the whole class, before Main is first used, and the buffer is cleared before each test,
 * so each test reads only what its own call printed.
 */
package com.ixravan.installer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {
    /**
     * Keeps the real stream so it can be put back after the class.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void captureOutput() {
        // AnsiConsole wraps the System.out that it finds when Main first loads it
        System.setOut(new PrintStream(out, true));
    }

    @AfterClass
    public static void restoreOutput() {
        System.setOut(console);
    }

    @Before
    public void clearOutput() {
        // Clearing the buffer keeps output from the previous test out of this one's checks.
        out.reset();
    }

    @Test
    public void helpPrintsUsageWithAllOptions() {
        Main.main(new String[] { "-h" });

        final String printed = out.toString();
        assertTrue(printed, printed.startsWith("usage: OKMInstaller.jar <options>"));
        // Each option must appear in its short, long form, with "<arg>" for the options that take
        // a value.
        for (final String option : new String[] { "-h,--help", "-ov,--okmVersion <arg>", "-p,--port",
                "-rs,--reinstallService", "-tv,--tomcatVersion <arg>", "-u,--uninstall <arg>" }) {
            assertTrue(option, printed.contains(option));
        }
    }

    @Test
    public void badOptionPrintsParseExceptionAndUsage() {
        Main.main(new String[] { "-x" });

        final String printed = out.toString();
        assertTrue(printed, printed.contains("Parse exception: Unrecognized option: -x"));
        assertTrue(printed, printed.contains("usage: OKMInstaller.jar <options>"));
    }
}
