/*
 * Checks that CommandExecutor reads a child's stdout and stderr to the end, and that execute
 * throws when a command exits with a nonzero code.
 */
package com.ixravan.installer.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.HashMap;

import org.junit.Test;

import com.ixravan.installer.bean.ProcessResult;

public class CommandExecutorTest {
    @Test(timeout = 30000)
    public void stderrFullerThanThePipeIsRead() throws Exception {
        // 200000 bytes on stderr fill the pipe, so unless stderr is read while the child runs, the
        // child blocks and the 30 s timeout fails the test.
        final ProcessResult result = CommandExecutor.runCommand(
                new String[] { "sh", "-c", "head -c 200000 /dev/zero | tr '\\0' x >&2; echo done" }, new HashMap());

        assertEquals("done\n", result.getStdout());
        assertEquals(200000, result.getStderr().length());
    }

    @Test(expected = IOException.class)
    public void failedCommandIsThrown() throws Exception {
        CommandExecutor.execute("sh", "-c", "exit 3");
    }
}
