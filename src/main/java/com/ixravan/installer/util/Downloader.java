package com.ixravan.installer.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixravan.installer.Defaults;

public final class Downloader {
    private static final Logger log = LoggerFactory.getLogger(Downloader.class);
    private static final int PROGRESS_STEP = 1024 * 1024;

    /**
     * Returns the first IPv4 address of an active network interface that is not the loopback one,
     * or else the address of the local host.
     *
     * @return IP address
     */
    public static String getLocalIpAddress() throws SocketException, UnknownHostException {
        for (final NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (network.isUp() && !network.isLoopback()) {
                for (final InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        }

        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * @param fileName File to download
     * @param version Version whose folder holds the file
     * @return Download URL
     */
    public static String buildDownloadUrl(final String fileName, final String version) {
        return Defaults.sourceForgeUrl + version + "/" + fileName + "/download";
    }

    /**
     * Downloads a file, following redirects, and prints a dot for each megabyte received.
     *
     * @param url URL to download
     * @param dest Destination file
     * @param out Progress output
     */
    public static void downloadFile(final String url, final File dest, final PrintStream out) throws IOException {
        log.info("Download {} to {}", url, dest);

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().useSystemProperties().build();
             CloseableHttpResponse response = httpClient.execute(new HttpGet(url))) {
            final int status = response.getStatusLine().getStatusCode();

            if (status != HttpStatus.SC_OK) {
                throw new IOException("Download error: " + status + " " + url);
            }

            long total = 0;
            try (InputStream is = response.getEntity().getContent();
                 OutputStream os = FileUtils.openOutputStream(dest)) {
                final byte[] buffer = new byte[8192];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);

                    if ((total + read) / PROGRESS_STEP > total / PROGRESS_STEP) {
                        out.print(".");
                        out.flush();
                    }

                    total += read;
                }
            }

            out.println(" " + FormatUtils.formatBytes(total));
        }
    }
}
