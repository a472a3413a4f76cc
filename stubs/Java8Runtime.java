// Stand-in for the Java 8 runtime that these machines lack: it reports a 1.8 java.version and
// starts the installer, nothing else.
// Run as: java -cp target/OKMInstaller.jar stubs/Java8Runtime.java [options]

public class Java8Runtime {
    public static void main(String[] args) {
        System.setProperty("java.version", "1.8.0_402");
        com.ixravan.installer.Main.main(args);
    }
}
