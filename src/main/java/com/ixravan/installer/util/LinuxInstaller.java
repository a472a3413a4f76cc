/*
 * Installs a Tomcat-based web application as a systemd service on Linux. installService writes a
 * unit file that runs Tomcat's startup and shutdown scripts as a dedicated account, then reloads
 * systemd and enables the unit. unregisterService disables the unit, deletes the file and reloads
 * again. installPrerequisites creates the account named in the unit's User and Group lines when
 * `id` reports it missing, then picks apt-get, yum or zypper from the distribution id to install
 * the office package. isExecutableFile stands apart: it decides from a file's first bytes whether
 * it is a binary or a script.
 */
package com.ixravan.installer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.fusesource.jansi.Ansi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixravan.installer.bean.PlatformInfo;

/**
 * Registers the systemd service and installs the prerequisites on Linux.
 */
public final class LinuxInstaller {
    private static final Logger log = LoggerFactory.getLogger(LinuxInstaller.class);
    /**
     * Eagerly built single instance; the private constructor below keeps any other from being
     * made.
     */
    private static final LinuxInstaller instance = new LinuxInstaller();
    private static final String SERVICE_NAME = "ixravan";
    private static final String SERVICE_USER = "ixravan";
    /**
     * Fixed path shared by install and unregister, so only one such unit can exist at a time.
     */
    private static final File SERVICE_FILE = new File("/etc/systemd/system/" + SERVICE_NAME + ".service");

    private LinuxInstaller() {
    }

    /**
     * @return The one instance
     */
    public static LinuxInstaller getInstance() {
        return instance;
    }

    /**
     * True for an ELF binary or a script that starts with "#!".
     *
     * @param file File to check
     * @return Whether the file is executable
     */
    public static boolean isExecutableFile(final File file) throws IOException {
        // IOUtils.read keeps reading until the buffer is full or the stream ends, so read is below
        // 4 only for files shorter than four bytes.
        final byte[] head = new byte[4];
        final int read;

        try (InputStream is = new FileInputStream(file)) {
            read = IOUtils.read(is, head);
        }

        // The ELF magic needs all four bytes: 0x7F followed by 'E', 'L', 'F'.
        if (read == 4 && head[0] == 0x7F && head[1] == 'E' && head[2] == 'L' && head[3] == 'F') {
            return true;
        }

        // A shebang needs only two bytes, so "#!" alone passes, while a one-byte "#" file or an
        // empty file (read 0) is false.
        return read >= 2 && head[0] == '#' && head[1] == '!';
    }

    /**
     * Writes and enables the systemd unit that starts Tomcat.
     *
     * @param platformInfo Linux distribution
     * @param tomcatDir Tomcat directory
     */
    public void installService(final PlatformInfo platformInfo, final File tomcatDir) throws IOException {
        // Made absolute because systemd requires absolute paths in ExecStart and ExecStop.
        final File binDir = new File(tomcatDir.getAbsoluteFile(), "bin");
        // Type=forking lets systemd treat the exit of startup.sh, which leaves Tomcat running in
        // the background, as a successful start.
        final String unit = "[Unit]\n"
                + "Description=IxraVan\n"
                + "After=network.target\n"
                + "\n"
                + "[Service]\n"
                + "Type=forking\n"
                + "User=" + SERVICE_USER + "\n"
                + "Group=" + SERVICE_USER + "\n"
                + "ExecStart=" + new File(binDir, "startup.sh").getPath() + "\n"
                + "ExecStop=" + new File(binDir, "shutdown.sh").getPath() + "\n"
                + "\n"
                + "[Install]\n"
                + "WantedBy=multi-user.target\n";

        log.info("Write service {} on {}", SERVICE_FILE, platformInfo);
        // Overwrites any existing unit, so running it again rewrites the file with the current
        // Tomcat path.
        FileUtils.writeStringToFile(SERVICE_FILE, unit, StandardCharsets.UTF_8);
        // The reload must come before enable, or systemd would not yet see the newly written unit.
        CommandExecutor.execute("systemctl", "daemon-reload");
        // Enable only makes the unit start at boot; it does not start Tomcat now.
        CommandExecutor.execute("systemctl", "enable", SERVICE_NAME);
    }

    /**
     * Disables the systemd unit and deletes it.
     *
     * @param platformInfo Linux distribution
     * @param tomcatDir Tomcat directory
     */
    public void unregisterService(final PlatformInfo platformInfo, final File tomcatDir) throws IOException {
        log.info("Remove service {} of {} on {}", SERVICE_FILE, tomcatDir, platformInfo);
        // Disabled while the unit file still exists, since systemctl needs the unit to remove its
        // links.
        CommandExecutor.execute("systemctl", "disable", SERVICE_NAME);

        // delete returns false when the file is already gone, so a second unregister call fails
        // here after disable has run.
        if (!SERVICE_FILE.delete()) {
            throw new IOException("Unable to delete service: " + SERVICE_FILE.getPath());
        }

        // Reloading after the delete makes systemd forget the removed unit.
        CommandExecutor.execute("systemctl", "daemon-reload");
    }

    /**
     * Creates the service user and installs LibreOffice with the distribution's package manager.
     *
     * @param platformInfo Linux distribution
     */
    public void installPrerequisites(final PlatformInfo platformInfo) throws IOException {
        try {
            // runCommand returns the exit code instead of throwing, so a nonzero code from `id`,
            // meaning no such user, can be tested; execute is used elsewhere because any failure
            // there should abort.
            if (CommandExecutor.runCommand(new String[] { "id", SERVICE_USER }, Collections.emptyMap()).getExitValue() != 0) {
                // Creates a system account with a same-named group and no home directory.
                CommandExecutor.execute("useradd", "--system", "--user-group", "--no-create-home", SERVICE_USER);
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers can still see the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new IOException(e.getMessage(), e);
        }

        final String osName = platformInfo.getOsName();

        // The id must match exactly, as in "ubuntu"; each package manager gets its own flag (-y or
        // --non-interactive) so it never waits for an answer.
        if (Arrays.asList("debian", "ubuntu", "linuxmint").contains(osName)) {
            CommandExecutor.execute("apt-get", "-y", "install", "libreoffice");
        } else if (Arrays.asList("centos", "rhel", "fedora", "clearos", "rocky", "ol").contains(osName)) {
            CommandExecutor.execute("yum", "-y", "install", "libreoffice");
        } else if (Arrays.asList("opensuse", "suse").contains(osName)) {
            CommandExecutor.execute("zypper", "--non-interactive", "install", "libreoffice");
        } else {
            // An unknown distribution only warns, so the rest of the install goes on.
            Console2.printlnAndLog("Warning: unknown distribution " + osName + ", install LibreOffice by hand",
                    Ansi.Color.RED);
        }
    }
}
