package app.model.config;

/**
 * Keeps only the URL scheme prefix; the index argument is dropped.
 */
public enum ServerProtocol {

    ServerProtocolHTTPS(0, "https://"),
    ServerProtocolHTTP(1, "http://"),
    ServerProtocolWSS(2, "wss://");

    private String prefix;

    ServerProtocol(int index, String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
