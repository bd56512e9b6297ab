package unnamed;

// login/server endpoint configuration
public final class ServerConfig {
    public static String primaryHost = "mobile.stock.example"; // primary server host
    public static int primaryPort = 9528;
    public static int backupPort = 80; // backup server port
    public static String backupHost = "mobile2.stock.example"; // backup server host
    public static String gateway = "10.0.0.172:80"; // cmwap gateway, config key "gateway"
    public static boolean proxyEnabled = true;
    public static boolean backupEnabled = true;
    public static int[] connectOrder = new int[]{3, 2, 0};
    public static final String[] connectArgs = new
                            String[]{"Socket直连", "Socket阻塞", "HTTP直连", "CMWAP网关"};
    public static NetworkConnection connection; // shared connection instance
    public static int retryCount = 3;
    public static int connectMode = 0;
    public static int networkType = 0;

    public static void ensureConnection() {
        if (connection == null) {
            connection = new NetworkConnection();
        }
        connection.startConnect();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.onDisconnect();
        }
    }
}
