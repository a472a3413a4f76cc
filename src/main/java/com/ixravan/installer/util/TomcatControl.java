package com.ixravan.installer.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ixravan.installer.bean.ProcessResult;
import com.ixravan.installer.exception.ConfigException;

public final class TomcatControl {
    private static final Logger log = LoggerFactory.getLogger(TomcatControl.class);

    /**
     * Returns the port of the HTTP connector, skipping the AJP one.
     *
     * @param serverXml Tomcat server.xml
     * @return HTTP port
     */
    public static int readTomcatPort(final File serverXml) throws ConfigException, IOException,
            ParserConfigurationException, SAXException {
        if (!serverXml.isFile()) {
            throw new ConfigException("Tomcat configuration not found: " + serverXml.getPath());
        }

        final NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml)
                .getElementsByTagName("Connector");

        for (int i = 0; i < connectors.getLength(); i++) {
            final Element connector = (Element) connectors.item(i);

            if (!connector.getAttribute("protocol").startsWith("AJP")) {
                return Integer.parseInt(connector.getAttribute("port"));
            }
        }

        throw new ConfigException("HTTP connector not found in " + serverXml.getPath());
    }

    /**
     * Runs the Tomcat shutdown script. A failed stop, as when Tomcat is already down, is only logged.
     *
     * @param tomcatDir Tomcat directory
     * @param inheritIo Whether the script writes straight to the console
     */
    public static void stopTomcat(final File tomcatDir, final boolean inheritIo) throws InterruptedException {
        final String script = SystemUtils.isWindows() ? "bin\\shutdown.bat" : "bin/shutdown.sh";
        final String[] commandLine = { new File(tomcatDir, script).getPath() };

        try {
            final ProcessResult result = CommandExecutor.runCommandWithIo(commandLine, inheritIo);

            if (result.getExitValue() != 0) {
                log.warn("Tomcat stop failed: {}", result.getExitValue());
            }
        } catch (final IOException e) {
            log.warn("Error executing '{}': {}", Arrays.toString(commandLine), e.getMessage());
        }
    }
}
