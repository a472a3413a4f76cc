/*
 * Runs the install steps for one IxraVan version inside a scratch directory named "installer.tmp"
 * under the given parent. Construction first posts host and version details to the update server
 * and fails with an IOException unless the server answers 200. The scratch directory must then be
 * created by beginInstall before downloadPackage saves the archive into it. verifyMd5 reads both
 * files from that same directory. extractArchive and writeConfig work on any directories passed
 * in. cleanup deletes the scratch directory and everything downloaded into it.
 */
package com.ixravan.installer;

import com.ixravan.installer.util.DatabaseUtils;
import com.ixravan.installer.util.SecurityUtils;
import com.ixravan.installer.util.CommandExecutor;
import com.ixravan.installer.util.Downloader;
import com.ixravan.installer.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.UnzipParameters;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Installer {
    private static Logger logger = LoggerFactory.getLogger(Installer.class);
    private String version;
    private File installDir;

    /**
     * @param parent Base location for file operations
     * @param version Version being installed
     */
    public Installer(File parent, String version) throws IOException {
        // Only a path at this point; nothing is created on disk until beginInstall runs.
        this.installDir = new File(parent, "installer.tmp");
        this.version = version;
        // Any failed report aborts construction, so an Installer exists only after the server has
        // accepted the install details.
        sendInstallInfo();
    }

    /**
     * @return Install directory
     */
    public final File getInstallDir() {
        return installDir;
    }

    /**
     * The result of mkdirs is ignored; downloadPackage checks afterwards that the directory really
     * exists and fails there if it does not.
     */
    public final void beginInstall() {
        logger.info("### BEGIN INSTALL ###");
        installDir.mkdirs();
    }

    public final void cleanup() {
        logger.info("Directory cleanup {}", installDir);
        // Removes the whole scratch tree, including the downloaded archive and hash file, and
        // swallows any deletion error.
        FileUtils.deleteQuietly(installDir);
        logger.info("### FINISH INSTALL ###");
    }

    /**
     * Reports installation details to the update server
     */
    private void sendInstallInfo() throws IOException {
        String hostname;
        try {
            // Name lookup can fail on hosts without a resolvable name; the report still goes out
            // with "unknown" rather than failing the install.
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            hostname = "unknown";
        }

        // Build client
        CloseableHttpClient httpClient = HttpClientBuilder.create().useSystemProperties().build();
        CloseableHttpResponse response;
        HttpPost method;

        method = new HttpPost(Defaults.updateUrl);

        List<BasicNameValuePair> params = new ArrayList<>();
        // These six fields are sent as an HTML form body, each value URL-encoded by
        // UrlEncodedFormEntity.
        params.add(new BasicNameValuePair("ins_version", Defaults.installerVersion.toVersionString()));
        params.add(new BasicNameValuePair("okm_version", version));
        params.add(new BasicNameValuePair("source_name", hostname));
        params.add(new BasicNameValuePair("source_ip", Downloader.getLocalIpAddress()));
        params.add(new BasicNameValuePair("source_id", SystemUtils.getMacAddress()));
        params.add(new BasicNameValuePair("sys_info", SystemUtils.getSystemInfo()));

        method.setEntity(new UrlEncodedFormEntity(params));

        try {
            response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();

            // Only exactly 200 counts as success; any other code, including other 2xx codes, fails
            // the report.
            if (status != HttpStatus.SC_OK) {
                throw new IOException("Connection error: " + status);
            }
        } catch (Exception e) {
            // The catch also receives the IOException thrown just above, so every failure leaves
            // this method as an IOException carrying the original message and cause.
            throw new IOException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so the connection and client are released even
            // when construction is about to fail.
            method.releaseConnection();
            httpClient.close();
        }
    }

    /**
     * @param out Output handler
     */
    public final File downloadPackage(PrintStream out) throws IOException {
        // Requires beginInstall to have run; without the directory the download is refused before
        // any network call.
        if (installDir.exists() && installDir.isDirectory()) {
            // For version "7.1.2" the archive is saved as installer.tmp/IxraVan-7.1.2.zip, the
            // name that is also passed to verifyMd5 later.
            String name = "IxraVan-" + version + ".zip";
            File temp = new File(installDir, name);
            String url = Downloader.buildDownloadUrl(name, version);
            logger.info("Download {} from {} to {}", name, url, temp);

            try {
                Downloader.downloadFile(url, temp, out);
                logger.info("Download finished");
                return temp;
            } catch (IOException e) {
                logger.info(e.getMessage());
                // The new IOException keeps only the message of the download failure, not its
                // cause.
                throw new IOException(e.getMessage());
            }
        } else {
            logger.error("Missing install directory: {}", installDir);
            throw new IOException("Missing install directory: " + installDir);
        }
    }

    /**
     * @param archive Archive to extract
     * @param destDir Destination directory
     */
    public static void extractArchive(File archive, String destDir) throws IOException, ZipException {
        // Static and independent of installDir; the destination must already exist as a directory,
        // since nothing here creates it.
        File dest = new File(destDir);

        if (dest.exists() && dest.isDirectory()) {
            logger.info("Extracting {} to {}", archive, destDir);
            UnzipParameters unzipParam = new UnzipParameters();
            // With false, the system file attribute recorded in the archive is not ignored during
            // extraction.
            unzipParam.setIgnoreSystemFileAttribute(false);

            ZipFile zipFile = new ZipFile(archive);
            // A password is set only for encrypted archives; plain archives extract without one.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("ZIP_PASSWORD".toCharArray());
            }
            zipFile.extractAll(destDir, unzipParam);
            logger.info("Extract finished");
        } else {
            logger.error("Missing install directory: {}", destDir);
            throw new IOException("Missing install directory: " + destDir);
        }
    }

    /**
     * @param downFile Downloaded file
     * @param md5File  Downloaded MD5 hash
     */
    public final void verifyMd5(String downFile, String md5File) throws IOException, NoSuchAlgorithmException {
        // Both names are resolved inside installDir. Only the first 32 characters of the hash file
        // are compared, so a trailing newline or file name is ignored: "<32 hex chars>
        // IxraVan-7.1.2.zip" matches on the hex part alone. A hash file under 32 characters makes
        // substring throw StringIndexOutOfBoundsException. The comparison is exact, so letter case
        // must match what md5Hex returns.
        String expectedMd5 = new String(FileUtils.readFileToByteArray(new File(installDir, md5File)), "UTF-8");
        String actualMd5 = SecurityUtils.md5Hex(new File(installDir, downFile));

        if (!actualMd5.equals(expectedMd5.substring(0, 32))) {
            logger.error("MD5 hash does not match");
            throw new IOException("MD5 hash does not match");
        } else {
            logger.info("MD5 hash is ok");
        }
    }

    /**
     * Writes IxraVan.cfg and conf/server.xml under ixravanDir. dbType picks both the Hibernate
     * dialect and the classpath template /db/<dbType> that is spliced into server.xml.
     */
    public final void writeConfig(File ixravanDir, String dbType, String dbHost, String dbName, String dbUser,
                                  String dbPass) throws IOException {
        String dialect = DatabaseUtils.getHibernateDialect(dbType);
        File cfg = new File(ixravanDir, "IxraVan.cfg");

        // This first write has no append flag, so it creates or truncates IxraVan.cfg; every later
        // write appends to it.
        FileUtils.writeStringToFile(cfg, "# IxraVan Hibernate configuration values" + System.lineSeparator());
        FileUtils.writeStringToFile(cfg, "hibernate.dialect=" + dialect + System.lineSeparator(), true);
        FileUtils.writeStringToFile(cfg, "hibernate.hbm2ddl=create" + System.lineSeparator(), true);

        // Logback
        FileUtils.writeStringToFile(cfg, System.lineSeparator(), true);
        FileUtils.writeStringToFile(cfg, "# Logback configuration file" + System.lineSeparator(), true);
        FileUtils.writeStringToFile(cfg, "logback.config=logback.xml" + System.lineSeparator(), true);

        // The LibreOffice and Sigar steps apply only on Windows; other systems get just the
        // Hibernate and Logback entries.
        if (SystemUtils.isWindows()) {
            // LibreOffice
            logger.info("Configure LibreOffice");
            File extras = new File(ixravanDir, "extras");
            File loDir = new File(extras, "LibreOffice" + File.separator + "App" + File.separator + "libreoffice");
            // The section header is written when the LibreOffice directory exists, even if
            // soffice.exe turns out to be absent below.
            if (loDir.exists()) {
                FileUtils.writeStringToFile(cfg, System.lineSeparator(), true);
                FileUtils.writeStringToFile(cfg, "# LibreOffice configuration" + System.lineSeparator(), true);

                File soffice = new File(loDir, "program" + File.separator + "soffice.exe");
                if (soffice.exists()) {
                    // Backslashes become forward slashes, so C:\app\soffice.exe is stored as
                    // C:/app/soffice.exe.
                    String soPath = soffice.getPath().replace("\\", "/");
                    FileUtils.writeStringToFile(cfg, "system.openoffice.program=" + soPath + System.lineSeparator(), true);
                }
            }

            // Sigar: appended to the machine PATH alone, as the process PATH also holds the user's
            // entries, and written whole, as setx cuts values at 1024 characters
            logger.info("Set Sigar library path");
            File sigarDir = new File(ixravanDir, "lib" + File.separator + "sigar");
            // The path sits inside a PowerShell single-quoted string, where a quote is written as
            // two, so a'b becomes a''b.
            CommandExecutor.execute("powershell", "-NoProfile", "-Command",
                    "[Environment]::SetEnvironmentVariable('Path', [Environment]::GetEnvironmentVariable('Path', 'Machine') + ';"
                            + sigarDir.getPath().replace("'", "''") + "', 'Machine')");
        }

        // Configure database in Tomcat
        File serverCfg = new File(ixravanDir, "conf/server.xml");
        // Both templates are classpath resources. A missing one leaves server.xml untouched,
        // because the checks below run before it is truncated, but IxraVan.cfg has already been
        // written by then.
        InputStream tomcatCfg = getClass().getResourceAsStream("/tomcat/server.xml");
        InputStream databaseCfg = getClass().getResourceAsStream("/db/" + dbType);

        if (tomcatCfg == null) {
            throw new IOException("Tomcat configuration not found: server.xml");
        }

        if (databaseCfg == null) {
            throw new IOException("Database resource not found: " + dbType);
        }

        // Truncates server.xml so the template is written into an empty file.
        FileUtils.writeStringToFile(serverCfg, "");
        for (String tomcatLine : IOUtils.readLines(tomcatCfg)) {
            // The marker line itself is not copied; it is replaced by the database template lines,
            // each indented by four spaces.
            if (tomcatLine.contains("<!-- DATABASE -->")) {
                // readLines consumes the database stream completely on the first marker, so only
                // the first marker in the template receives the database lines.
                for (String dbLine : IOUtils.readLines(databaseCfg)) {
                    // Values are XML-escaped before substitution; for example, a password a&b is
                    // written as a&amp;b so server.xml stays well-formed.
                    if (dbLine.contains("DB_HOST"))
                        dbLine = dbLine.replace("DB_HOST", StringEscapeUtils.escapeXml10(dbHost));
                    if (dbLine.contains("DB_NAME"))
                        dbLine = dbLine.replace("DB_NAME", StringEscapeUtils.escapeXml10(dbName));
                    if (dbLine.contains("DB_USER"))
                        dbLine = dbLine.replace("DB_USER", StringEscapeUtils.escapeXml10(dbUser));
                    if (dbLine.contains("DB_PASS"))
                        dbLine = dbLine.replace("DB_PASS", StringEscapeUtils.escapeXml10(dbPass));

                    FileUtils.writeStringToFile(serverCfg, "    " + dbLine + System.lineSeparator(), true);
                }
            } else {
                FileUtils.writeStringToFile(serverCfg, tomcatLine + System.lineSeparator(), true);
            }
        }

        // Both streams are closed here only after a complete pass through the template.
        IOUtils.closeQuietly(databaseCfg);
        IOUtils.closeQuietly(tomcatCfg);
    }
}
