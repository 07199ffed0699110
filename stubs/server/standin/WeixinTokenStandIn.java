package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for WeChat's OAuth token server ({@code api.weixin.qq.com/sns/oauth2/access_token}), which
 * trades the code of a WeChat sign-in for a token, openid and unionid. It refuses every code
 * (errcode 40029) except one that a test has set with {@link #accept}, which it trades once.
 */
public class WeixinTokenStandIn {

    /** The unionid of each code a test set. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public WeixinTokenStandIn(StandInServer server) {
        server.handle("api.weixin.qq.com", "/sns/oauth2/access_token", this::token);
    }

    /** Makes the server trade this code once, for the WeChat user with this unionid. */
    public void accept(String code, String unionid) {
        codes.put(code, unionid);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(String.valueOf(exchange.getRequestURI().getRawQuery()));
        String code = query.get("code");
        String unionid = code == null ? null : codes.remove(code);
        JSONObject answer = new JSONObject();
        try {
            if (unionid == null || !"authorization_code".equals(query.get("grant_type"))) {
                answer.put("errcode", 40029).put("errmsg", "invalid code");
            } else {
                answer.put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", 7200)
                        .put("openid", "o" + Integer.toHexString(unionid.hashCode())).put("scope", "snsapi_userinfo")
                        .put("unionid", unionid);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }
}
