package cn.dradaria.neopush.protocol.model;

import java.net.URI;

/**
 * Address of a push gateway as the ticket names it, "host:port".
 */
public class PushUri {

    private final String mHost;
    private final int mPort;

    /**
     * @throws IllegalArgumentException when the address is not a host with an optional port.
     */
    public PushUri(String address) {
        URI uri = URI.create("//" + address);
        mHost = uri.getHost();
        mPort = uri.getPort();
    }

    public String getHost() {
        return mHost;
    }

    /**
     * @return the port, or -1 when the address has none.
     */
    public int getPort() {
        return mPort;
    }
}
