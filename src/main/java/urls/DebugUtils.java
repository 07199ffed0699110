package urls;

import android.net.Uri;

import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.api.NetConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the authorize page URL of an OAuth request and reads the parameters of a redirect.
 */
public class DebugUtils {

    /** The authorize page with the request's client, redirect, response type, scope and state. */
    public static String buildAuthorizeUrl(OAuthInfo info) {
        Uri.Builder builder = Uri.parse(NetConfig.getBaseUrl() + "/oauth2/authorize").buildUpon()
                .appendQueryParameter("client_id", info.getClientId())
                .appendQueryParameter("redirect_uri", info.getRedirectUri())
                .appendQueryParameter("response_type", info.getResponseType());
        if (info.getScope() != null && !info.getScope().isEmpty()) {
            builder.appendQueryParameter("scope", info.getScope());
        }
        if (info.getState() != null) {
            builder.appendQueryParameter("state", info.getState());
        }
        if (info.getSkipConfirm()) {
            builder.appendQueryParameter("skip_confirm", "true");
        }
        return builder.build().toString();
    }

    /** The name=value pairs of a query or fragment ("a=1&b=2"), URL-decoded. */
    public static Map<String, String> parseParams(String params) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }
}
