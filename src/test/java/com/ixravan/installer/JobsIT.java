/*
 * Runs the built installer jar end to end in a pseudo-terminal, against a download server started
 * from stubs/DownloadServer.java. Scripts placed first on PATH replace apt-get, yum, zypper and
 * systemctl and append each call to calls.log. The tests must run in name order, a_ then b_ then
 * c_, because each one relies on what the one before left: the installed Tomcat, the unit file and
 * the service account. They write to /etc/systemd/system and change file owners, so they need root
 * rights.
 */
package com.ixravan.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixravan.installer.util.SystemUtils;
import com.ixravan.installer.util.TomcatControl;

/**
 * Runs the built jar as a user does, in a terminal, against stubs/DownloadServer, with recording
 * stand-ins for the package manager and systemctl: install, then reinstall the service, then uninstall.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsIT {
    /**
     * Child JVMs use the same runtime as the test.
     */
    private static final String java = System.getProperty("java.home") + "/bin/java";
    /**
     * Absolute because the child processes run in workDir, not in the project directory.
     */
    private static final String jar = new File("target/OKMInstaller.jar").getAbsolutePath();
    /**
     * The unit path that LinuxInstaller writes and deletes.
     */
    private static final File unit = new File("/etc/systemd/system/ixravan.service");
    private static File root;
    private static File workDir;
    private static File tomcatDir;
    private static Process downloadServer;
    private static int port;

    @BeforeClass
    public static void startDownloadServer() throws Exception {
        root = Files.createTempDirectory("jobs").toFile();
        final File downloads = new File(root, "downloads");
        // The download folder must be built completely, with exit code 0, before the server starts
        // serving it.
        assertEquals(0, start("bash", "stubs/downloads.sh", downloads.getPath()).waitFor());

        for (final String command : new String[] { "apt-get", "yum", "zypper", "systemctl" }) {
            final File recorder = new File(root, "bin/" + command);
            // Each script writes a line with its own name and arguments, such as "systemctl enable
            // ixravan", which the tests search for later.
            FileUtils.writeStringToFile(recorder, "#!/bin/sh\necho \"$(basename \"$0\") $*\" >> " + root + "/calls.log\n",
                    StandardCharsets.UTF_8);
            // Without the execute bit, a PATH lookup would skip these scripts and find the real
            // commands.
            recorder.setExecutable(true);
        }

        // Binding port 0 and closing the socket again gives a port that is free at that moment,
        // for the server to take.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // java runs a single .java source file directly, given the folder to serve and the port.
        downloadServer = start(java, "stubs/DownloadServer.java", downloads.getPath(), String.valueOf(port));
        // Polls for up to 60 × 500 ms = 30 s until the server accepts connections.
        for (int i = 0; i < 60 && !SystemUtils.isPortInUse(port); i++) {
            Thread.sleep(500);
        }

        workDir = new File(root, "work");
        workDir.mkdirs();
        // The versioned folder that the installer is expected to unpack into workDir.
        tomcatDir = new File(workDir, "tomcat-" + Defaults.tomcatVersion);
    }

    @AfterClass
    public static void stopDownloadServer() throws Exception {
        // c_ deletes the folder, so Tomcat is stopped only if it is still there; stopTomcat only
        // logs a failed stop.
        if (tomcatDir.isDirectory()) {
            TomcatControl.stopTomcat(tomcatDir, true);
        }
        downloadServer.destroy();
        FileUtils.deleteQuietly(root);
    }

    @Test
    public void a_installWithTheDefaultDatabase() throws Exception {
        // Answers the prompts with an empty line and then "y"; the two -D options point the
        // download and update URLs at the local server, and the jar is put on the classpath of the
        // stubs/Java8Runtime.java source launch.
        final String printed = run("\ny\n", java, "-DsourceForgeUrl=http://localhost:" + port + "/",
                "-DupdateUrl=http://localhost:" + port + "/installer", "-cp", jar,
                new File("stubs/Java8Runtime.java").getAbsolutePath());

        assertFalse(printed, printed.contains("ERROR"));
        assertTrue(new File(tomcatDir, "webapps/IxraVan.war").isFile());
        assertTrue(read(new File(tomcatDir, "IxraVan.cfg")).contains("hibernate.dialect=org.hibernate.dialect.H2Dialect"));
        assertTrue(read(new File(tomcatDir, "conf/server.xml")).contains("url=\"jdbc:h2:"));
        // workDir/tomcat must be a symbolic link to the versioned folder.
        assertEquals(tomcatDir.toPath(), Files.readSymbolicLink(new File(workDir, "tomcat").toPath()));
        assertFalse(new File(workDir, "installer.tmp").exists());
        assertTrue(read(unit).contains("ExecStart=" + tomcatDir + "/bin/startup.sh"));
        // The installed folder must belong to the service account.
        assertEquals("ixravan", Files.getOwner(tomcatDir.toPath()).getName());
        final String calls = read(new File(root, "calls.log"));
        // Because systemctl and apt-get are the recording scripts, these checks see the calls
        // without touching the real system.
        assertTrue(calls, calls.contains("systemctl enable ixravan"));
        assertTrue(calls, calls.contains("apt-get -y install libreoffice"));
    }

    @Test
    public void b_reinstallServiceWritesItAgain() throws Exception {
        final Path tomcatPath = tomcatDir.toPath();
        // The owner is reset to root and the unit deleted, so passing requires the reinstall to
        // change the owner back and write the unit again.
        Files.setOwner(tomcatPath, tomcatPath.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("root"));
        FileUtils.forceDelete(unit);

        final String printed = run("", java, "-jar", jar, "-rs");

        assertTrue(printed, printed.contains("WARNING: "));
        assertFalse(printed, printed.contains("ERROR"));
        assertTrue(read(unit).contains("ExecStart=" + tomcatDir + "/bin/startup.sh"));
        assertEquals("ixravan", Files.getOwner(tomcatPath).getName());
    }

    @Test
    public void c_uninstallStopsTomcatAndDeletesAll() throws Exception {
        // Tomcat is started through its own script because systemctl only records calls here; then
        // the test waits up to 120 × 500 ms = 60 s for port 8080.
        start(new File(tomcatDir, "bin/startup.sh").getPath()).waitFor();
        for (int i = 0; i < 120 && !SystemUtils.isPortInUse(8080); i++) {
            Thread.sleep(500);
        }
        assertTrue(SystemUtils.isPortInUse(8080));

        // An empty answer must leave both the Tomcat folder and the unit in place.
        run("\n", java, "-jar", jar, "-u", tomcatDir.getPath());
        assertTrue(tomcatDir.isDirectory());
        assertTrue(unit.isFile());

        // Run without a pseudo-terminal, with plain pipes, to check that answering "n" through
        // redirected input also declines without an error.
        final Process redirected = new ProcessBuilder(java, "-jar", jar, "-u", tomcatDir.getPath()).directory(workDir)
                .redirectErrorStream(true).start();
        try (OutputStream os = redirected.getOutputStream()) {
            os.write("n\n".getBytes(StandardCharsets.UTF_8));
        }
        final String declined = IOUtils.toString(redirected.getInputStream(), StandardCharsets.UTF_8);
        assertFalse(declined, declined.contains("ERROR"));
        assertTrue(tomcatDir.isDirectory());

        // Only "y" confirms; Tomcat must then be stopped, with port 8080 free, and the folder and
        // unit gone.
        final String printed = run("y\n", java, "-jar", jar, "-u", tomcatDir.getPath());
        assertFalse(printed, printed.contains("ERROR"));
        assertFalse(tomcatDir.exists());
        assertFalse(unit.exists());
        assertFalse(SystemUtils.isPortInUse(8080));
    }

    /**
     * Runs a command in a pseudo-terminal in the working folder and returns what it printed.
     */
    private static String run(final String input, final String... commandLine) throws Exception {
        // Each argument is wrapped in single quotes so the shell started by script keeps it as one
        // word.
        final StringBuilder command = new StringBuilder();
        for (final String arg : commandLine) {
            command.append(" '").append(arg).append("'");
        }
        final File output = new File(root, "output.txt");
        // script gives the child a terminal: -q drops its own messages, -e passes the child's exit
        // code on, and /dev/null discards the typescript; all output replaces output.txt on each
        // run.
        final ProcessBuilder builder = new ProcessBuilder("script", "-qec", command.toString(), "/dev/null")
                .directory(workDir).redirectErrorStream(true).redirectOutput(output);
        // Putting root/bin first makes the recording scripts win over the real commands.
        builder.environment().put("PATH", root + "/bin:" + System.getenv("PATH"));
        final Process process = builder.start();

        // Closing stdin after writing the answers gives the child end-of-file once they are used
        // up.
        try (OutputStream os = process.getOutputStream()) {
            os.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // A run is killed after three minutes, and whatever it printed up to then is still
        // returned.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return read(output);
    }

    /**
     * Starts a helper process whose output goes to log.txt in the test folder.
     */
    private static Process start(final String... commandLine) throws IOException {
        // Appends, so output from every helper accumulates in one log.
        return new ProcessBuilder(commandLine).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(root, "log.txt"))).start();
    }

    private static String read(final File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }
}
