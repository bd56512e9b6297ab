package unnamed;

// login/server endpoint configuration
public final class ServerConfig {
    public static String primaryHost = "mobile.stock.example"; // primary server host
    public static int primaryPort = 9528;
    public static int backupPort = 80; // backup server port
    public static String backupHost = "mobile2.stock.example"; // backup server host
    public static boolean proxyEnabled = true;
    public static boolean backupEnabled = true;
    public static int[] connectOrder = new int[]{3, 2, 0};
    public static final String[] connectArgs = new
                            String[]{"", "", "", ""};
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
