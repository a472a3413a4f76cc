/*
 * Tests Installer against a small HTTP server on the loopback interface that answers every request
 * with the status held in updateStatus and an empty body. startUpdateServer points
 * Defaults.updateUrl at that server before any test runs, and each test sets updateStatus before
 * it builds an Installer. The cases cover a refused request, the MD5 check of a package against an
 * md5sum-style file, and the config and server.xml written for a chosen database.
 */
package com.ixravan.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class InstallerTest {
    private static HttpServer updateServer;
    /**
     * Volatile because the server's handler reads it on the server's own thread while the test
     * thread sets it.
     */
    private static volatile int updateStatus;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startUpdateServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the default.
        updateServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        updateServer.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(updateStatus, -1);
            exchange.close();
        });
        updateServer.start();
        // Defaults.updateUrl is static, so this redirect holds for every Installer built in this
        // JVM from here on.
        Defaults.updateUrl = "http://localhost:" + updateServer.getAddress().getPort() + "/installer";
    }

    @AfterClass
    public static void stopUpdateServer() {
        updateServer.stop(0);
    }

    @Test
    public void refusedInstallReportStopsInstall() {
        // With status 500 the constructor itself must throw, so fail() is reached only if it does
        // not.
        updateStatus = 500;

        try {
            new Installer(folder.getRoot(), "6.3.12");
            fail();
        } catch (final IOException e) {
            assertEquals("Connection error: 500", e.getMessage());
        }
    }

    @Test
    public void packageMustMatchItsMd5() throws Exception {
        updateStatus = 200;
        final Installer installer = new Installer(folder.getRoot(), "6.3.12");
        // beginInstall is called first so that getInstallDir has a directory to hold the test
        // files.
        installer.beginInstall();
        FileUtils.writeStringToFile(new File(installer.getInstallDir(), "IxraVan.war"), "hello\n", StandardCharsets.UTF_8);
        final File md5File = new File(installer.getInstallDir(), "md5sum.txt");

        // Uses the md5sum layout, a hash, two spaces and the file name, with the hash the test
        // expects to match.
        FileUtils.writeStringToFile(md5File, "b1946ac92492d2347c6235b4d2611184  IxraVan.war\n", StandardCharsets.UTF_8);
        installer.verifyMd5("IxraVan.war", "md5sum.txt");

        // The same line with only the last hex digit changed, so the mismatch is the only
        // difference.
        FileUtils.writeStringToFile(md5File, "b1946ac92492d2347c6235b4d2611185  IxraVan.war\n", StandardCharsets.UTF_8);
        try {
            installer.verifyMd5("IxraVan.war", "md5sum.txt");
            fail();
        } catch (final IOException e) {
            assertEquals("MD5 hash does not match", e.getMessage());
        }
    }

    @Test
    public void configHoldsTheDatabaseAnswers() throws Exception {
        updateStatus = 200;
        final File tomcatDir = folder.getRoot();
        // The password holds <, & and > to check that they are escaped in server.xml.
        new Installer(tomcatDir, "6.3.12").writeConfig(tomcatDir, "postgresql", "db.example", "okm", "okmuser", "p<&>ss");

        final String cfg = FileUtils.readFileToString(new File(tomcatDir, "IxraVan.cfg"), StandardCharsets.UTF_8);
        final String serverXml = FileUtils.readFileToString(new File(tomcatDir, "conf/server.xml"), StandardCharsets.UTF_8);
        assertTrue(cfg, cfg.contains("hibernate.dialect=org.hibernate.dialect.PostgreSQLDialect"));
        assertTrue(serverXml, serverXml.contains("username=\"okmuser\" password=\"p&lt;&amp;&gt;ss\""));
        // No port was given, so the PostgreSQL default 5432 is expected in the URL.
        assertTrue(serverXml, serverXml.contains("url=\"jdbc:postgresql://db.example:5432/okm\""));
        // The data source must sit inside GlobalNamingResources, which means before its closing
        // tag.
        assertTrue(serverXml, serverXml.indexOf("jdbc/IxraVanDS") < serverXml.indexOf("</GlobalNamingResources>"));
    }
}
