/*
 * Static probes of the host the installer runs on, each independent and sharing only the logger.
 * The OS family checks read the os.name property; CommandExecutor and Console2 use them to choose
 * process and color behavior. Resource getters read JVM and file-system figures. getMacAddress
 * derives a host identifier from network interfaces or else from the local IPv4 address.
 * isRunningAsRoot runs an external command, isPortInUse tries to bind, detectLinuxDistribution
 * reads release files into a PlatformInfo, and getSystemInfo summarizes hardware through the OSHI
 * library as one line.
 */
package com.ixravan.installer.util;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;
import oshi.software.os.OperatingSystem;

import com.ixravan.installer.bean.PlatformInfo;

public class SystemUtils {
    private static final Logger log = LoggerFactory.getLogger(SystemUtils.class);
    
    /**
     * Case-insensitive substring test on os.name, reread on each call; isLinux works the same way,
     * and on other systems both return false.
     */
    public static boolean isWindows() {
        final String osName = System.getProperty("os.name").toLowerCase();
        
        return osName.contains("windows");
    }
    
    public static boolean isLinux() {
        final String osName = System.getProperty("os.name").toLowerCase();

        return osName.contains("linux");
    }
    
    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }
    
    /**
     * Processors available to this JVM, which can be fewer than the machine has and may change
     * while it runs.
     */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Physical memory in bytes; the cast throws ClassCastException on a JVM whose platform bean is
     * not the com.sun.management type.
     */
    public static long getTotalMemory() {
        return ((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
    }
    
    /**
     * Usable bytes on the partition holding the current working directory, or 0 if the path does
     * not name a partition.
     */
    public static long getUsableDiskSpace() {
        return new File(".").getUsableSpace();
    }
    
    /**
     * Walks interfaces in the order the JVM reports them. The first interface with a listed prefix
     * and a hardware address wins and stops the loop, while every other interface overwrites
     * macAddress with a fallback. So when no listed interface has an address, the value comes from
     * the last unlisted interface visited, and SocketException is thrown only if nothing set a
     * value.
     */
    public static String getMacAddress() throws SocketException {
        String macAddress = null;
        Enumeration<NetworkInterface> networkInterfaces;

        networkInterfaces = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaces.hasMoreElements()) {
            final NetworkInterface network = networkInterfaces.nextElement();
            final String name = network.getName();

            // A listed interface whose hardware address is null is skipped by continue and gets no
            // fallback either.
            if (name.startsWith("eth") || // ethernet
                name.startsWith("eno") || // ethernet onboard
                name.startsWith("ens") || // ethernet hotplug
                name.startsWith("enp") || // ethernet pci hotplug
                name.startsWith("enx") || // ethernet usb interface
                name.startsWith("virbr") || // kvm backend network
                name.startsWith("wlan")) {
                final byte[] mac = network.getHardwareAddress();

                if (mac == null) {
                    continue;
                }

                log.info("Detected network interface: {}", name);

                for (InetAddress inetAddress : Collections.list(network.getInetAddresses())) {
                    log.info("Interface address: {}", inetAddress);
                }
                
                final StringBuilder sb = new StringBuilder();
    
                // Each byte becomes two uppercase hex digits, colon-separated except after the
                // last; %02X treats a byte as unsigned, so bytes {0, 26, -86} give 00:1A:AA.
                for (int i = 0; i < mac.length; i++) {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
                }
                
                macAddress = sb.toString();
                log.info("MAC address: {}", macAddress);
    
                break;
             } else {
                 // The fixed values for two prefixes are set first, but the IPv4 branch below
                 // overwrites them whenever the local host address has four bytes; other unlisted
                 // names are only logged and keep any earlier value.
                 if (name.startsWith("venet")) {
                     // OpenVZ container, use a fixed MAC
                     macAddress = "00:OP:EN:00:VZ:00";
                 } else if (name.startsWith("lo")) {
                     macAddress = "CA:FE:00:7F:01:00";
                 } else {
                     log.warn("Unknown network interface: {}", name);
                 }

                try {
                    // "CA:FE:XX:YY:ZZ:WW", built from the 32 bits of the host's internet address
                    InetAddress inetAddress;
                    byte[] bytes;
                    int length;
                    
                    inetAddress = InetAddress.getLocalHost();
                    bytes = inetAddress.getAddress();
                    length = bytes.length;
                    
                    // After the fixed prefix the four bytes are swapped in pairs, padding 32 bits
                    // to six groups: bytes 1, 2, 3, 4 give CA:FE:02:01:04:03. A 16-byte address
                    // derives nothing and leaves the earlier value.
                    if (length == 4) {
                        // IPv4

                        // Convert to MAC address format: 32 bit to 48
                        final StringBuilder sb = new StringBuilder();

                        sb.append("CA:FE:");
                        sb.append(String.format("%02X", bytes[1])).append(":");
                        sb.append(String.format("%02X", bytes[0])).append(":");
                        sb.append(String.format("%02X", bytes[3])).append(":");
                        sb.append(String.format("%02X", bytes[2]));

                        macAddress = sb.toString();
                    } else {
                        // IPv6
                        log.warn("Hostid for IPv6 addresses not implemented yet");
                    }
                }

                catch (UnknownHostException e) {
                    // A failed local host lookup is logged and the loop continues with whatever
                    // value was set before.
                    log.warn(e.getMessage(), e);
                }
             }
        }

        // Null here means no listed interface had an address and no fallback was set.
        if (macAddress != null) {
            return macAddress;
        } else {
            throw new SocketException("Missing network interface");
        }
    }

    /**
     * Check if the installer is currently running as root.
     *
     * @return True if running as root, false otherwise
     */
    public static boolean isRunningAsRoot() throws IOException, InterruptedException {
        // On Windows the answer rests only on the exit status of the registry query; elsewhere it
        // is the trimmed output of id -u, true only when exactly 0. A failure to start the command
        // surfaces as IOException, an interrupted wait as InterruptedException.
        if (isWindows()) {
            // Check if current user is member of administrators group
            final Process process = Runtime.getRuntime().exec("reg query \"HKU\\S-1-5-19\"");

            process.waitFor();

            if (process.exitValue() == 0) { // Exit code normal
                return true;
            } else { // an error occured
                return false;
            }
        } else {
            final Process process = Runtime.getRuntime().exec("id -u");
            
            process.waitFor();
            
            // The whole stream is read and trimmed, so the trailing newline does not affect the
            // comparison.
            final String id = IOUtils.toString(process.getInputStream()).trim();

            return "0".equals(id);
        }
    }

    /**
     * Returns the current working directory.
     *
     * @return Working directory.
     */
    public static String getWorkingDirectory() {
        // The directory the JVM was started in, taken from a system property rather than the file
        // system.
        return System.getProperty("user.dir");
    }
    
    /**
     * A port counts as free only if both a TCP server socket and a UDP socket can bind to it on
     * all local addresses; any IOException from either bind counts as in use. Ports outside 0 to
     * 65535 make the constructors throw IllegalArgumentException, which is not caught, and port 0
     * binds an ephemeral port and reports false.
     */
    public static boolean isPortInUse(final int port) {
        ServerSocket ss = null;
        DatagramSocket ds = null;
        
        try {
            ss = new ServerSocket(port);
            ss.setReuseAddress(true);
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            
            // The finally block still runs before this value reaches the caller, closing both
            // sockets so the check leaves the port unbound.
            return false;
        } catch (IOException e) {
        } finally {
            if (ds != null) {
                ds.close();
            }
            
            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException e) {
                    /* should not be thrown */
                }
            }
        }
        
        // Reached only through the catch, when a bind failed.
        return true;
    }
    
    /**
     * Tries release files in a fixed order and uses only the first that exists, so files further
     * down are never read once an earlier one is present. Only the first three files are parsed;
     * the others, an unmatched ID and no file at all give an empty PlatformInfo, so callers must
     * handle null fields.
     */
    public static PlatformInfo detectLinuxDistribution() throws IOException {
        final File osRelease = new File("/etc/os-release");
        final File centosRelease = new File("/etc/centos-release");
        final File suseRelease = new File("/etc/SuSE-release");
        
        if (osRelease.exists()) {
            log.info("Found: {}", osRelease.getAbsolutePath());
            
            final Properties properties;
            
            properties = new Properties();
            // os-release lines are KEY=value, which Properties parses; the stream is closed by
            // try-with-resources even if load throws.
            try (final InputStream inputStream = new FileInputStream(osRelease)) {
                properties.load(inputStream);
            }

            final String id = getOsReleaseValue(properties, "ID");
            final String name = getOsReleaseValue(properties, "NAME");
            final String versionId = getOsReleaseValue(properties, "VERSION_ID");

            // A null or unlisted ID matches no group and falls through to the empty PlatformInfo
            // at the end; all five groups fill the same three fields.
            if (Arrays.asList("debian", "ubuntu", "linuxmint").contains(id)) {
                final PlatformInfo platformInfo;
                
                platformInfo = new PlatformInfo();
                platformInfo.setOsName(id);
                platformInfo.setOsVendor(name);
                platformInfo.setOsVersion(versionId);
                
                return platformInfo;
            } else if (Arrays.asList("centos", "rhel", "fedora", "clearos", "rocky").contains(id)) {
                final PlatformInfo platformInfo;
                
                platformInfo = new PlatformInfo();
                platformInfo.setOsName(id);
                platformInfo.setOsVendor(name);
                platformInfo.setOsVersion(versionId);
                
                return platformInfo;
            } else if (Arrays.asList("slackware").contains(id)) {
                final PlatformInfo platformInfo;
                
                platformInfo = new PlatformInfo();
                platformInfo.setOsName(id);
                platformInfo.setOsVendor(name);
                platformInfo.setOsVersion(versionId);
                
                return platformInfo;
            } else if (Arrays.asList("ol").contains(id)) {
                final PlatformInfo platformInfo;
                
                platformInfo = new PlatformInfo();
                platformInfo.setOsName(id);
                platformInfo.setOsVendor(name);
                platformInfo.setOsVersion(versionId);
                
                return platformInfo;
            } else if (Arrays.asList("opensuse").contains(id)) {
                final PlatformInfo platformInfo;
                
                platformInfo = new PlatformInfo();
                platformInfo.setOsName(id);
                platformInfo.setOsVendor(name);
                platformInfo.setOsVersion(versionId);
                
                return platformInfo;
            }
        } else if (centosRelease.exists()) {
            log.info("Found: {}", centosRelease.getAbsolutePath());
            
            final URI content;
            final String contentString;
            final String[] contentValues;
            
            content = centosRelease.toURI();
            contentString = IOUtils.toString(content);
            // Tokens are read by position, first as vendor and third as version, so "Name release
            // 7.9 (Core)" gives vendor Name and version 7.9; fewer than three tokens give an empty
            // PlatformInfo.
            contentValues = contentString.split("\\s+");
            
            if (contentValues.length > 2) {
                final PlatformInfo platformInfo;

                platformInfo = new PlatformInfo();
                platformInfo.setOsName("centos");
                platformInfo.setOsVendor(contentValues[0]);
                platformInfo.setOsVersion(contentValues[2]);
                
                return platformInfo;
            } else {
            	return new PlatformInfo();
            }
        } else if (suseRelease.exists()) {
            log.info("Found: {}", suseRelease.getAbsolutePath());
            
            final InputStream inputStream;
            final List<String> lines;
            final PlatformInfo platformInfo;
            
            inputStream = new FileInputStream(suseRelease);
            lines = IOUtils.readLines(inputStream);
            inputStream.close();
            platformInfo = new PlatformInfo();
            
            platformInfo.setOsName("suse");

            // A line starting with the vendor prefix in any letter case sets the vendor, and a
            // VERSION line sets the trimmed text after the first '='; later matches overwrite
            // earlier ones. Example: "VERSION = 12" gives 12, and a VERSION line without '=' gives
            // the whole line, as -1 plus 1 is 0.
            for (final Iterator<String> i = lines.iterator(); i.hasNext();) {
                final String line = i.next();

                if (line.toUpperCase().startsWith("SUSE")) {
                    platformInfo.setOsVendor(line);
                } else if (line.startsWith("VERSION")) {
                    
                    platformInfo.setOsVersion(line.substring(line.indexOf("=") + 1).trim());
                }
            }

            return platformInfo;
        } else if (new File("/etc/redhat-release").exists()) {
            return new PlatformInfo();
        } else if (new File("/etc/debian_release").exists()) {
            return new PlatformInfo();
        } else if (new File("/etc/debian_version").exists()) {
            return new PlatformInfo();
        } else if (new File("/etc/lsb-release").exists()) {
            return new PlatformInfo();
        }
        
        return new PlatformInfo();
    }
    
    /**
     * Returns the value, stripping surrounding double quotes.
     * 
     * @param properties Properties
     * @param key Key
     * @return Value
     */
    private static String getOsReleaseValue(final Properties properties, final String key) {
        String value;
        
        value = properties.getProperty(key);
        
        // Only a leading double quote triggers stripping, keeping the text up to the last double
        // quote: "22.04" gives 22.04. Single-quoted values are returned as is, and a value with
        // only its opening quote makes substring(1, 0) throw StringIndexOutOfBoundsException.
        if (value != null && value.startsWith("\"")) {
            value = value.substring(1, value.lastIndexOf("\""));
        }
        
        return value;
    }
    
    /**
     * Returns the system information.
     * 
     * @return The system information.
     */
    public static String getSystemInfo() {
        // Sizes go through FormatUtils.formatBytes, which moves to a larger unit only when
        // strictly above that power of 1024, so exactly 1 GiB reads 1024.0 MB.
        StringBuilder buffer = new StringBuilder();
        SystemInfo systemInfo;
        OperatingSystem operatingSystem;
        HardwareAbstractionLayer hardware;
        CentralProcessor processor;
        ComputerSystem computerSystem;
        GlobalMemory memory;

        systemInfo = new SystemInfo();

        operatingSystem = systemInfo.getOperatingSystem();
        buffer.append("Operating System: " ).append(operatingSystem.toString() ).append("\n");

        hardware = systemInfo.getHardware();
        
        computerSystem = hardware.getComputerSystem();
        buffer.append("Computer System: ").append(computerSystem.getManufacturer()).append(" ")
                .append(computerSystem.getModel()).append("\n");
        
        processor = hardware.getProcessor();
        buffer.append("Central Processor: ").append(processor.toString()).append("\n");

        memory = hardware.getMemory();
        buffer.append("Total Memory: ").append(FormatUtils.formatBytes(memory.getTotal())).append("\n");
        buffer.append("Available Memory: ").append(FormatUtils.formatBytes(memory.getAvailable())).append("\n");

        // Each disk line is followed by its own partition lines, keeping partitions grouped under
        // their disk.
        for (final HWDiskStore diskStore : hardware.getDiskStores()) {
            buffer.append("Disk Store: ").append(diskStore.getModel()).append(" | ").append(diskStore.getSerial()).append(
                    " | ").append(FormatUtils.formatBytes(diskStore.getSize())).append(" | ").append(diskStore.getName()).append(
                    "\n");
            
            for (final HWPartition partition : diskStore.getPartitions()) {
                buffer.append("Partition: ").append(partition.getIdentification()).append(" | ").append(
                        FormatUtils.formatBytes(partition.getSize())).append(" | ").append(partition.getMountPoint()).append(
                        "\n");
            }
        }

        for (final NetworkIF nif : hardware.getNetworkIFs()) {
            // IPv4 addresses print via Arrays.toString, as [a, b], and an interface with none
            // shows [].
            buffer.append("Network Interface: ").append(nif.getName()).append(" | ").append(nif.getMacaddr()).append(" | ").append(
                    Arrays.toString(nif.getIPv4addr())).append("\n");
        }

        // Every newline and run of spaces collapses to one space, so the summary is a single line
        // in which the labels are the only separators.
        return FormatUtils.normalizeWhitespace(buffer.toString());
    }
}
