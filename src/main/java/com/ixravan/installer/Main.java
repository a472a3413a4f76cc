/*
 * Command-line entry point that installs, reinstalls the service of, or uninstalls a Tomcat-hosted
 * web application. main parses the options, reports the platform, host and Java details, then
 * picks exactly one mode. install checks the machine and asks for database settings until
 * confirmed. It then downloads and unpacks Tomcat and the application archive, verifies the WAR,
 * moves it into Tomcat, writes its configuration, registers the service and cleans up.
 * configureService and installDependencies are shared by the install and reinstall-service paths,
 * while uninstall stops the server, waits for its port to close, unregisters the service and
 * deletes the directory. Errors are printed in red, and unexpected ones are also sent to Sentry.
 */
package com.ixravan.installer;

import com.ixravan.installer.bean.PlatformInfo;
import com.ixravan.installer.exception.ConfigException;
import com.ixravan.installer.exception.InstallerException;
import com.ixravan.installer.exception.NetworkException;
import com.ixravan.installer.exception.ProcessException;
import com.ixravan.installer.exception.ValidationException;
import com.ixravan.installer.util.CommandExecutor;
import com.ixravan.installer.util.Console2;
import com.ixravan.installer.util.DatabaseUtils;
import com.ixravan.installer.util.Downloader;
import com.ixravan.installer.util.FileUtils2;
import com.ixravan.installer.util.FormatUtils;
import com.ixravan.installer.util.LinuxInstaller;
import com.ixravan.installer.util.SecurityUtils;
import com.ixravan.installer.util.SystemUtils;
import com.ixravan.installer.util.TomcatControl;
import com.ixravan.installer.util.WindowsServiceManager;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiConsole;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    /**
     * Runs in a fixed order: console setup, option parsing, then platform and host reporting, and
     * then one mode. Help wins over everything, -u wins over -rs, and the plain install runs only
     * when neither is given.
     */
    public static void main(String[] args) {

        // Initialize error reporting and ANSI console
        Sentry.init();
        // Paired with systemUninstall in the finally block, so the console is restored on every
        // exit path, including the early returns.
        AnsiConsole.systemInstall();

        // Configure class to show
        Console2.setLoggerClass(Main.class);

        // Stays an empty instance except on Linux, where detectLinuxDistribution replaces it.
        // Windows and unknown platforms pass this default into the service helpers.
        PlatformInfo platformInfo = new PlatformInfo();

        // Configure command line parameters
        Options options = new Options();
        options.addOption("ov", "okmVersion", true, "IxraVan version to install");
        options.addOption("tv", "tomcatVersion", true, "Tomcat version to install");
        options.addOption("rs", "reinstallService", false, "Reinstall IxraVan service");
        // Takes no value: its mere presence turns off the 8080/8009 checks in install.
        options.addOption("p", "port", false, "Disable Tomcat port check");
        // Takes a value, the directory to remove, which is read again at the uninstall branch.
        options.addOption("u", "uninstall", true, "Uninstall IxraVan");
        options.addOption("h", "help", false, "Show help message");

        try {
            GnuParser commandLineParser = new GnuParser();
            // Unknown options or a missing option value throw ParseException, which is handled
            // below by printing the error followed by the usage text.
            CommandLine commandLine = commandLineParser.parse(options, args);

            if (commandLine.hasOption("h")) {
                printHelp(options);
            } else {
                if (SystemUtils.isLinux()) {
                    Console2.printlnAndLog("Running on Linux: " + Defaults.installerVersion, Ansi.Color.MAGENTA);
                    platformInfo = SystemUtils.detectLinuxDistribution();
                    Console2.printlnAndLog("Linux distro: " + platformInfo, Ansi.Color.MAGENTA);
                } else if (SystemUtils.isWindows()) {
                    Console2.printlnAndLog("Running on Windows: " + Defaults.installerVersion, Ansi.Color.MAGENTA);
                } else {
                    Console2.printlnAndLog("Unknown platform: " + Defaults.installerVersion, Ansi.Color.MAGENTA);
                }

                // A failed local host lookup ends the run before any mode starts, so nothing is
                // installed or removed on such a machine.
                try {
                    InetAddress localhost = InetAddress.getLocalHost();
                    Console2.printlnAndLog("Local host: " + localhost.getHostName() + " (" + localhost.getHostAddress() + ")",
                            Ansi.Color.MAGENTA);
                } catch (UnknownHostException e) {
                    Console2.printlnAndLog("ERROR: Unable to get local address", Ansi.Color.RED);
                    return;
                }

                Console2.printlnAndLog("Java version: " + SystemUtils.getJavaVersion(), Ansi.Color.MAGENTA);

                // On Windows either JAVA_HOME or JRE_HOME must be set, and JAVA_HOME is checked
                // first. With both empty the run stops here.
                if (SystemUtils.isWindows()) {
                    String javaHome = System.getenv("JAVA_HOME");
                    String jreHome = System.getenv("JRE_HOME");

                    if (StringUtils.isNotEmpty(javaHome)) {
                        Console2.printlnAndLog("JAVA_HOME: " + javaHome, Ansi.Color.MAGENTA);
                    } else if (StringUtils.isNotEmpty(jreHome)) {
                        Console2.printlnAndLog("JRE_HOME: " + jreHome, Ansi.Color.MAGENTA);
                    } else {
                        Console2.printlnAndLog("ERROR: Missing JAVA_HOME or JRE_HOME environment variable", Ansi.Color.RED);
                        return;
                    }
                }

                if (commandLine.hasOption("u")) {
                    String okmPath = commandLine.getOptionValue("u", SystemUtils.getWorkingDirectory());
                    uninstall(platformInfo, okmPath);
                } else if (commandLine.hasOption("rs")) {
                    // The Tomcat directory is derived, not probed: with working directory /opt and
                    // the default version it becomes /opt/tomcat-8.5.69, so -tv must match the
                    // version that was installed.
                    String tomcatVersion = commandLine.getOptionValue("tv", Defaults.tomcatVersion);
                    File directory = new File(SystemUtils.getWorkingDirectory());
                    Console2.printlnAndLog("Current directory: " + directory, Ansi.Color.YELLOW);
                    File tomcatDir = new File(directory, "tomcat-" + tomcatVersion);

                    // Unregistering may fail when no service exists yet. That failure is only
                    // shown as a warning, so the service is still registered again below.
                    try {
                        // Remove service if present
                        if (SystemUtils.isLinux()) {
                            Console2.printlnAndLog("- Unregister service", Ansi.Color.CYAN);
                            LinuxInstaller linuxInstaller = LinuxInstaller.getInstance();
                            linuxInstaller.unregisterService(platformInfo, tomcatDir);
                        } else if (SystemUtils.isWindows()) {
                            Console2.printlnAndLog("- Unregister service", Ansi.Color.CYAN);
                            WindowsServiceManager.uninstallWindowsService(tomcatDir);
                        }
                    } catch (Exception ex) {
                        Console2.println("WARNING: " + ex.getMessage(), Ansi.Color.CYAN);
                        Console2.newLine();
                        Console2.resetColor();
                    }

                    // Reconfigure service settings
                    configureService(platformInfo, tomcatDir, tomcatVersion);

                    // Refresh prerequisites
                    if (SystemUtils.isLinux()) {
                        installDependencies(platformInfo, tomcatDir);
                    }
                } else {
                    // The -p flag is inverted here: present means skip the port checks.
                    boolean portVerify = !commandLine.hasOption("p");
                    final String okmVersion = commandLine.getOptionValue("ov", Defaults.okmVersion);
                    final String tomcatVersion = commandLine.getOptionValue("tv", Defaults.tomcatVersion);
                    new Main().install(platformInfo, portVerify, okmVersion, tomcatVersion);
                }
            }
        } catch (ParseException e) {
            Console2.println("Parse exception: " + e.getMessage(), Ansi.Color.RED);
            Console2.newLine();
            Console2.resetColor();
            printHelp(options);
        } catch (Exception e) {
            Console2.printlnAndLog("Unexpected exception: " + e.getMessage(), Ansi.Color.RED);
            Console2.resetColor();
            Sentry.capture(e);
        } finally {
            AnsiConsole.systemUninstall();
        }
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        final String cmd = "OKMInstaller.jar <options>";
        formatter.printHelp(cmd, options);
    }

    /**
     * Checks run before any prompt or download, so a failed check leaves the disk untouched. After
     * confirmation the steps depend on their order: archives land in the installer's work
     * directory, and Tomcat must exist before the WAR is moved and configured. The service is
     * registered before ownership is fixed, and cleanup runs last.
     */
    private void install(PlatformInfo platformInfo, boolean portVerify, String okmVersion, String tomcatVersion) {
        try {
            SecurityUtils.removeCryptoRestrictions();
            Console2.printlnAndLog("Free disk size: " + FormatUtils.formatBytes(SystemUtils.getUsableDiskSpace()), Ansi.Color.MAGENTA);
            Console2.printlnAndLog("RAM size: " + FormatUtils.formatBytes(SystemUtils.getTotalMemory()), Ansi.Color.MAGENTA);
            Console2.printlnAndLog("CPU cores: " + SystemUtils.getCpuCount(), Ansi.Color.MAGENTA);
            Console2.printlnAndLog("Server IP: " + Downloader.getLocalIpAddress(), Ansi.Color.MAGENTA);
            Console2.printlnAndLog("Supported databases: " + DatabaseUtils.getSupportedDatabases(), Ansi.Color.MAGENTA);

            File directory = new File(SystemUtils.getWorkingDirectory());
            Console2.printlnAndLog("Current directory: " + directory, Ansi.Color.YELLOW);
            File tomcatDir = new File(directory, "tomcat-" + tomcatVersion);

            // Check requirements
            if (!SystemUtils.getJavaVersion().startsWith(Defaults.requiredJavaVersion)) {
                throw new ConfigException("IxraVan needs Java " + Defaults.requiredJavaVersion);
            } else if (FileUtils2.isExistingDirectory(tomcatDir)) {
                throw new ConfigException("Tomcat directory already exists: " + tomcatDir.getPath());
            }

            // Check CPanel presence
            if (FileUtils2.isExistingDirectory(new File(Defaults.cpanelDir))) {
                Console2.printlnAndLog("Warning: CPanel installation detected at " + Defaults.cpanelDir, Ansi.Color.RED);
            }

            // Check ports
            if (!portVerify) {
                Console2.printlnAndLog("Warning: no port check", Ansi.Color.MAGENTA);
            } else if (SystemUtils.isPortInUse(8080)) {
                throw new NetworkException("Port 8080 is being used");
            } else if (SystemUtils.isPortInUse(8009)) {
                throw new NetworkException("Port 8009 is being used");
            }

            // Need root permissions to register service
            if (!SystemUtils.isRunningAsRoot()) {
                throw new ProcessException("Administration rights required to manage services");
            }

            // Start installation
            String dbPass = SecurityUtils.generateRandomPassword();
            String dbHost = "localhost";
            String dbUser = "ixravan";
            String dbName = "okmdb";
            String dbSel;

            // Each round reuses the values typed in the previous one as its defaults, because
            // dbHost, dbName, dbUser and dbPass are reassigned in place. An empty answer to the
            // database prompt selects h2.
            do {
                Console2.newLine();
                Console2.print("Database [h2]: ", Ansi.Color.CYAN);
                Console2.flush();
                dbSel = Console2.readLineOrDefault("h2");

                // The match is case-sensitive, so "H2" is treated as an external database and gets
                // the connection prompts.
                if ("hsqldb".equals(dbSel) || "h2".equals(dbSel)) {
                    // Embedded databases need no connection settings
                } else {
                    Console2.print("Database host [" + dbHost + "]: ", Ansi.Color.CYAN);
                    Console2.flush();
                    dbHost = Console2.readLineOrDefault(dbHost);

                    Console2.print("Database name [" + dbName + "]: ", Ansi.Color.CYAN);
                    Console2.flush();
                    dbName = Console2.readLineOrDefault(dbName);

                    Console2.print("Database user [" + dbUser + "]: ", Ansi.Color.CYAN);
                    Console2.flush();
                    dbUser = Console2.readLineOrDefault(dbUser);

                    Console2.print("Database password [" + dbPass + "]: ", Ansi.Color.CYAN);
                    Console2.flush();
                    dbPass = Console2.readLineOrDefault(dbPass);
                }

                Console2.println("---------------------------", Ansi.Color.YELLOW);
                Console2.println("- Database: " + dbSel, Ansi.Color.YELLOW);
                if ("hsqldb".equals(dbSel) || "h2".equals(dbSel)) {
                    // Embedded databases have no connection settings to show
                } else {
                    Console2.println("- Database host: " + dbHost, Ansi.Color.YELLOW);
                    Console2.println("- Database name: " + dbName, Ansi.Color.YELLOW);
                    Console2.println("- Database user: " + dbUser, Ansi.Color.YELLOW);
                    Console2.println("- Database password: " + dbPass, Ansi.Color.YELLOW);
                }
                Console2.println("- IxraVan version: " + okmVersion, Ansi.Color.YELLOW);
                Console2.println("- Tomcat version: " + tomcatVersion, Ansi.Color.YELLOW);
                Console2.println("---------------------------", Ansi.Color.YELLOW);
                // Only y or Y ends the loop. An empty answer defaults to N, which repeats every
                // prompt.
                Console2.print("Start install process? [y/N]: ", Ansi.Color.CYAN);
                Console2.flush();
            } while (!"y".equalsIgnoreCase(Console2.readLineOrDefault("N")));

            // Validate supported databases
            if (!DatabaseUtils.isSupportedDatabase(dbSel)) {
                throw new ValidationException("Unsupported database: " + dbSel);
            }

            Console2.newLine();
            logger.info("Install version: {}", okmVersion);
            // The Installer is created with the working directory and the requested version.
            // getInstallDir is first used after beginInstall, and it holds every downloaded
            // archive until cleanup.
            Installer installer = new Installer(directory, okmVersion);
            installer.beginInstall();

            // Download Tomcat
            final String fileTomcat = "Tomcat-" + tomcatVersion + ".zip";
            final File destFile = new File(installer.getInstallDir(), fileTomcat);
            Console2.printlnAndLog("- Downloading Tomcat: " + tomcatVersion, Ansi.Color.CYAN);
            String url = Downloader.buildDownloadUrl(fileTomcat, okmVersion);
            Downloader.downloadFile(url, destFile, System.out);
            Console2.printAndLog("- Unzipping archive.", Ansi.Color.CYAN);
            Console2.flush();
            // The archive is unpacked into the working directory, the same parent used to build
            // tomcatDir, and the Linux and Windows steps below then look inside tomcatDir.
            Installer.extractArchive(destFile, directory.getPath());
            Console2.println(" Done!", Ansi.Color.GREEN);

            // Change execution and create symbolic link for Linux
            if (SystemUtils.isLinux()) {
                Console2.printAndLog("- Fix permissions... ", Ansi.Color.CYAN);
                File binDir = new File(tomcatDir, "bin");
                // A null extension filter with recursion lists every file under bin. Shell
                // scripts, and files that LinuxInstaller treats as executables, get the execute
                // bit for all users because ownerOnly is false.
                for (File f : FileUtils.listFiles(binDir, null, true)) {
                    if (f.getName().endsWith(".sh")) {
                        f.setExecutable(true, false);
                    } else if (LinuxInstaller.isExecutableFile(f)) {
                        f.setExecutable(true, false);
                    }
                }
                Console2.println("Done!", Ansi.Color.GREEN);

                Console2.printAndLog("- Create symbolic link... ", Ansi.Color.CYAN);

                // The relative path resolves against the process's current directory. Any existing
                // file or link with that name stops the install with an IOException.
                Path link = Paths.get("tomcat");
                if (!link.toFile().exists()) {
                    Files.createSymbolicLink(link, tomcatDir.toPath());
                } else {
                    throw new IOException("Symbolic link already exists");
                }
                Console2.println("Done!", Ansi.Color.GREEN);
            }

            // Download extras for Windows
            if (SystemUtils.isWindows()) {
                String fileExtras = "Extras.zip";
                File destFileExtras = new File(installer.getInstallDir(), fileExtras);
                Console2.printlnAndLog("- Downloading Extras", Ansi.Color.CYAN);
                String urlExtras = Downloader.buildDownloadUrl(fileExtras, okmVersion);
                Downloader.downloadFile(urlExtras, destFileExtras, System.out);
                Console2.printAndLog("- Unzipping archive.", Ansi.Color.CYAN);
                Console2.flush();
                // Unlike the Tomcat archive, the extras are unpacked inside tomcatDir.
                Installer.extractArchive(destFileExtras, tomcatDir.getPath());
                Console2.println(" Done!", Ansi.Color.GREEN);
            }

            // Download IxraVan
            Console2.printlnAndLog("- Downloading IxraVan: " + okmVersion, Ansi.Color.CYAN);
            File archive = installer.downloadPackage(System.out);
            Console2.printAndLog("- Unzipping archive.", Ansi.Color.CYAN);
            Console2.flush();
            Installer.extractArchive(archive, installer.getInstallDir().getPath());
            Console2.println(" Done!", Ansi.Color.GREEN);
            Console2.printAndLog("- Check archive integrity... ", Ansi.Color.CYAN);
            Console2.flush();
            // The checksum check runs while the WAR is still in the installer's directory, before
            // the move below.
            installer.verifyMd5("IxraVan.war", "md5sum.txt");
            Console2.println("Done!", Ansi.Color.GREEN);

            // Copy IxraVan
            Console2.printlnAndLog("- Copy IxraVan", Ansi.Color.CYAN);
            File dst = new File(tomcatDir, "webapps" + File.separator + "IxraVan.war");
            File src = new File(installer.getInstallDir(), "IxraVan.war");
            // Commons IO moveFile fails if the destination already exists, so a WAR already in
            // webapps stops the install.
            FileUtils.moveFile(src, dst);

            // Configure IxraVan
            Console2.printlnAndLog("- Configure IxraVan", Ansi.Color.CYAN);
            // The configuration is written only after the WAR is in place under tomcatDir. It is
            // built from the database values confirmed in the prompt loop.
            installer.writeConfig(tomcatDir, dbSel, dbHost, dbName, dbUser, dbPass);

            // Register service
            configureService(platformInfo, tomcatDir, tomcatVersion);

            // Install dependencies and fix ownership for Linux
            if (SystemUtils.isLinux()) {
                // This step runs after every file has been extracted, moved and configured, so the
                // recursive chown also covers files written earlier in this method.
                installDependencies(platformInfo, tomcatDir);
            }

            // Cleanup
            Console2.printlnAndLog("- Directory cleanup", Ansi.Color.CYAN);
            installer.cleanup();

            // Check folder deletion
            if (installer.getInstallDir().exists()) {
                // The directory is checked again after cleanup, and any leftover work directory is
                // treated as a failure.
                throw new ProcessException("Unable to delete: " + installer.getInstallDir().getPath());
            }

            // For an external database the installer creates nothing itself. It prints the setup
            // commands from DatabaseUtils for the administrator to run.
            if (!"hsqldb".equals(dbSel) && !"h2".equals(dbSel)) {
                Console2.printlnAndLog("- Don't forget to create the database", Ansi.Color.CYAN);

                for (String command : DatabaseUtils.getSetupCommands(dbSel, dbHost, dbName, dbUser, dbPass)) {
                    Console2.printlnAndLog(command, Ansi.Color.YELLOW);
                }
            }
        } catch (InstallerException e) {
            // InstallerException is printed only; any other exception is also reported to Sentry.
            Console2.printlnAndLog("ERROR: " + e.getMessage(), Ansi.Color.RED);
            Console2.resetColor();
        } catch (Exception e) {
            Console2.printlnAndLog("ERROR: " + e.getMessage(), Ansi.Color.RED);
            Console2.resetColor();
            Sentry.capture(e);
        }
    }

    /**
     * The directory given with -u is treated as the Tomcat root: conf/server.xml inside it
     * supplies the port. The same directory is passed to the service helpers and then deleted.
     */
    private static void uninstall(PlatformInfo info, String okmPath) {
        try {
            File okmDir = new File(okmPath);
            Console2.printlnAndLog("IxraVan directory: " + okmDir.getAbsolutePath(), Ansi.Color.YELLOW);
            File serverXml = new File(okmDir, "conf" + File.separator + "server.xml");
            // The port is read before the confirmation prompt so the loop below knows what to
            // poll.
            int port = TomcatControl.readTomcatPort(serverXml);
            Console2.print("Do you really want to uninstall IxraVan? [y/N]: ", Ansi.Color.CYAN);
            Console2.flush();

            // Any answer other than y or Y, including an empty one, returns without changing
            // anything.
            if ("y".equalsIgnoreCase(Console2.readLineOrDefault("N"))) {
                // Need root permissions to unregister service
                if (!SystemUtils.isRunningAsRoot()) {
                    throw new ProcessException("Administration rights required to manage services");
                }

                Console2.printlnAndLog("- Stop Tomcat", Ansi.Color.CYAN);
                TomcatControl.stopTomcat(okmDir, true);

                Console2.printlnAndLog("- Wait for some seconds", Ansi.Color.CYAN);
                // A fixed pause gives Tomcat time to begin shutting down before its port is
                // polled.
                Thread.sleep(5000);

                Console2.printAndLog("- Wait until IxraVan is down ", Ansi.Color.CYAN);
                Console2.flush();

                // Give up after five minutes, as when another process holds the port
                int waits = 0;
                // The port is polled every 5 seconds. The counter grows before each sleep, so
                // after 60 sleeps (300 seconds) the 61st busy check throws. The total wait is
                // therefore about five minutes plus the initial pause.
                while (SystemUtils.isPortInUse(port)) {
                    if (++waits > 60) {
                        throw new ProcessException("Port " + port + " is still in use");
                    }
                    System.out.print(".");
                    System.out.flush();
                    Thread.sleep(5000);
                }

                // Finish last dot
                System.out.println();

                // Remove service
                if (SystemUtils.isLinux()) {
                    Console2.printlnAndLog("- Unregister service", Ansi.Color.CYAN);
                    LinuxInstaller linuxInstaller = LinuxInstaller.getInstance();
                    linuxInstaller.unregisterService(info, okmDir);
                } else if (SystemUtils.isWindows()) {
                    Console2.printlnAndLog("- Unregister service", Ansi.Color.CYAN);
                    WindowsServiceManager.uninstallWindowsService(okmDir);
                }

                // Remove directory
                Console2.printlnAndLog("- Delete directory", Ansi.Color.CYAN);
                // deleteQuietly hides any failure, so the existence check after it is what reports
                // a directory that could not be removed.
                FileUtils.deleteQuietly(okmDir);
                if (okmDir.exists()) {
                    throw new ProcessException("Unable to delete: " + okmDir.getPath());
                }
                Console2.printlnAndLog("Done!", Ansi.Color.GREEN);
            }
        } catch (InstallerException e) {
            Console2.printlnAndLog("ERROR: " + e.getMessage(), Ansi.Color.RED);
            Console2.resetColor();
        } catch (Exception e) {
            Console2.printlnAndLog("ERROR: " + e.getMessage(), Ansi.Color.RED);
            Console2.resetColor();
            Sentry.capture(e);
        }
    }

    /**
     * Used by both the full install and -rs. On a platform that is neither Linux nor Windows it
     * does nothing.
     */
    private static void configureService(PlatformInfo platformInfo, File tomcatDir, String tomcatVersion) throws IOException {
        // Register service
        if (SystemUtils.isLinux()) {
            Console2.printlnAndLog("- Configure service", Ansi.Color.CYAN);
            LinuxInstaller linuxInstaller = LinuxInstaller.getInstance();
            linuxInstaller.installService(platformInfo, tomcatDir);
        } else if (SystemUtils.isWindows()) {
            Console2.printlnAndLog("- Configure service", Ansi.Color.CYAN);
            WindowsServiceManager.installWindowsService(tomcatDir, tomcatVersion);
        }
    }

    /**
     * Called only on Linux. Prerequisites are installed first, and then the whole Tomcat tree is
     * handed to the ixravan user and group by a recursive chown.
     */
    private static void installDependencies(PlatformInfo platformInfo, File tomcatDir) throws IOException {
        // Prepare dependencies
        LinuxInstaller linuxInstaller = LinuxInstaller.getInstance();
        Console2.printlnAndLog("- Install dependencies", Ansi.Color.CYAN);
        linuxInstaller.installPrerequisites(platformInfo);

        // Fix permissions
        Console2.printlnAndLog("- Fix permissions... ", Ansi.Color.CYAN);
        // Everything written by the installer under tomcatDir would otherwise stay owned by the
        // administrator account that ran it.
        CommandExecutor.execute("chown", "ixravan:ixravan", tomcatDir.getPath(), "-R");
    }
}
