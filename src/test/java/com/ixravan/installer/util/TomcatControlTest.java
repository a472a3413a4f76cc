/*
 * Checks that TomcatControl.readTomcatPort picks the first Connector whose protocol does not start
 * with "AJP", and that a missing server.xml raises a ConfigException naming the path.
 */
package com.ixravan.installer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixravan.installer.exception.ConfigException;

public class TomcatControlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsHttpPortNotAjp() throws Exception {
        final File serverXml = folder.newFile("server.xml");
        // The AJP connector comes first, so a result of 8081 shows it was skipped.
        FileUtils.writeStringToFile(serverXml, "<Server port=\"8005\"><Service>"
                + "<Connector port=\"8009\" protocol=\"AJP/1.3\" />"
                + "<Connector port=\"8081\" protocol=\"HTTP/1.1\" />"
                + "</Service></Server>", StandardCharsets.UTF_8);

        assertEquals(8081, TomcatControl.readTomcatPort(serverXml));
    }

    @Test
    public void missingServerXmlIsNamed() throws Exception {
        // Neither the file nor its conf folder is ever created.
        final File serverXml = new File(folder.getRoot(), "conf/server.xml");

        try {
            TomcatControl.readTomcatPort(serverXml);
            fail();
        } catch (final ConfigException e) {
            // The message must contain the full path that was looked up.
            assertTrue(e.getMessage(), e.getMessage().contains(serverXml.getPath()));
        }
    }
}
