package settings;

import java.net.URI;

/**
 * The one setting that points the code's server hosts at this machine: the system property
 * {@code shop.server.base} (for example {@code http://127.0.0.1:8080}). When it is set, a URL's
 * host moves into the path under that base ({@code http://host.example/a} becomes
 * {@code <base>/host.example/a}); left unset, the code's own URLs stand.
 */
public class ServerHost {

    public static final String PROPERTY = "shop.server.base";

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        return base + "/" + uri.getHost() + rest;
    }
}
