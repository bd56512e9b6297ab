/*
 * Holds connection settings as mutable static fields shared across the app, plus one lazily
 * created NetworkConnection; ensureConnection creates that instance on first use and starts
 * connecting on every call, while disconnect forwards only when an instance exists.
 */
package unnamed;

// login/server endpoint configuration
public final class ServerConfig {
    public static String tcpHost = "mobile.stock.example"; // socket server host
    public static int tcpPort = 9528;
    public static int httpPort = 80; // HTTP server port
    public static String httpHost = "mobile2.stock.example"; // HTTP server host
    public static String gateway = "10.0.0.172:80"; // cmwap gateway, config key "gateway"
    public static boolean wapConnect = true;
    public static boolean selectNetEnabled = true;
    public static int[] connectOrder = new int[]{3, 2, 0};
    public static final String[] connectArgs = new
                            String[]{"Socket直连", "Socket阻塞", "HTTP直连", "CMWAP网关"};
    /**
     * Created only by ensureConnection; stays null until then, so disconnect does nothing before
     * the first connect.
     */
    public static NetworkConnection connection; // shared connection instance
    public static int retryCount = 3;
    public static int connectMode = 0;
    public static int backupTries = 0;

    public static void ensureConnection() {
        if (connection == null) {
            connection = new NetworkConnection();
        }
        // Runs on every call, not only on creation, so calling again restarts connecting on the
        // existing instance.
        connection.startConnect();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.onDisconnect();
        }
    }
}
