package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop server's sign-in calls. It signs in only what the account stand-in serving
 * the same server issued: a number with its password or the SMS code last sent to it, the session
 * of a signed-in system account (with its sign), or a third-party openid bound here to an account.
 * The answer is that account's member with a new session of the account stand-in, the shop's own
 * (a system account's session stays its own); logout ends only the shop's. The member of the seed's
 * number is the seed's member; other accounts get their own uid. The member's avatar URL is
 * {@code img.shop.example/avatar/<uid>.png}; it serves the one uploaded to the account stand-in.
 */
class ShopSignIn {

    private final StandInServer server;
    private final JsonObject seedMember;
    private final Map<AccountStandIn.Account, Integer> uids = new ConcurrentHashMap<>();
    /** Accounts by "type:openid" of the third party. */
    private final Map<String, AccountStandIn.Account> bound = new ConcurrentHashMap<>();
    /** The system account's session behind each shop session that ssoLogin made. */
    private final Map<String, String> systemSessions = new ConcurrentHashMap<>();

    ShopSignIn(StandInServer server, JsonObject seedMember) {
        this.server = server;
        this.seedMember = seedMember;
    }

    /** The answer to a sign-in call, or null for another call. token: the request's token_id header. */
    JsonObject answer(String method, Map<String, String> f, String token) throws Exception {
        AccountStandIn accounts = server.accounts;
        switch (method) {
            // the login screen's number, password or SMS code
            case "signIn": {
                AccountStandIn.Account account = accounts == null ? null : accounts.accounts.get(f.get("username"));
                if (account == null) {
                    return ShopStore.error(2015, "电话号码不存在");
                }
                String password = f.get("psw");
                if (password != null && !password.isEmpty()) {
                    return AccountStandIn.md5(password).equals(account.password) ? member(accounts, account)
                            : ShopStore.error(2001, "错误的密码");
                }
                return accounts.takeCode(account.mobile, f.get("activeCode")) ? member(accounts, account)
                        : ShopStore.error(2024, "验证码无效");
            }
            // a system account's session and its sign
            case "ssoLogin": {
                String systemToken = f.get("tokenId");
                AccountStandIn.Account account = accounts == null ? null : accounts.session(systemToken);
                if (account == null || !accounts.signed(systemToken, f.get("sign"))) {
                    return expired();
                }
                String shopToken = accounts.open(account);
                systemSessions.put(shopToken, systemToken);
                return ShopStore.ok(json(account, shopToken));
            }
            // the shop's session, signed with the system account's session behind it
            case "getSsoUserInfo": {
                String shopToken = f.get("tokenId");
                AccountStandIn.Account account = accounts == null ? null : accounts.session(shopToken);
                String systemToken = shopToken == null ? null : systemSessions.get(shopToken);
                return account == null || systemToken == null || !accounts.signed(systemToken, f.get("signedToken"))
                        ? expired() : ShopStore.ok(json(account, shopToken));
            }
            case "getAccountInfo": {
                AccountStandIn.Account account = accounts == null ? null : accounts.session(token);
                return account == null ? expired() : ShopStore.ok(json(account, token));
            }
            // what the web pages read of the session's member
            case "getUserInfo": {
                AccountStandIn.Account account = accounts == null ? null : accounts.session(token);
                if (account == null) {
                    return expired();
                }
                JsonObject m = json(account, token);
                return ShopStore.ok(ShopStore.obj("uid", m.get("uid"), "nickname", m.get("nickname"), "mobile", m.get("mobile"),
                        "avatar", m.getAsJsonObject("avatar").get("real")));
            }
            // the days the session has left: Account signs out on 0
            case "checkToken":
                return ShopStore.ok(new JsonPrimitive(accounts != null && accounts.session(f.get("token")) != null ? 30 : 0));
            case "logout":
                if (accounts != null && f.get("token") != null) {
                    accounts.close(f.get("token"));
                    systemSessions.remove(f.get("token"));
                }
                return ShopStore.ok(null);
            case "loginByThirdParty": {
                AccountStandIn.Account account = bound.get(f.get("type") + ":" + f.get("openId"));
                return account == null || accounts == null ? ShopStore.error(2121, "该帐号尚未绑定")
                        : member(accounts, account);
            }
            case "bindThirdNewAccount": {
                String phone = f.get("phone");
                if (accounts == null || accounts.accounts.containsKey(phone)) {
                    return ShopStore.error(2014, "电话号码已存在");
                }
                if (!accounts.takeCode(phone, f.get("code"))) {
                    return ShopStore.error(2024, "验证码无效");
                }
                return bind(accounts, accounts.register(phone, f.get("password")), f);
            }
            case "bindThirdOldAccount": {
                AccountStandIn.Account account = accounts == null ? null : accounts.accounts.get(f.get("account"));
                if (account == null || !AccountStandIn.md5(String.valueOf(f.get("password"))).equals(account.password)) {
                    return ShopStore.error(2001, "帐号或密码错误");
                }
                return bind(accounts, account, f);
            }
            default: return null;
        }
    }

    private JsonObject bind(AccountStandIn accounts, AccountStandIn.Account account, Map<String, String> f) {
        bound.put(f.get("type") + ":" + f.get("openId"), account);
        return member(accounts, account);
    }

    /** The uid of the member whose session this is, or null for no live session. */
    Integer uid(String token) {
        AccountStandIn.Account account = server.accounts == null ? null : server.accounts.session(token);
        return account == null ? null : uid(account);
    }

    private int uid(AccountStandIn.Account account) {
        int seedUid = seedMember.get("uid").getAsInt();
        return uids.computeIfAbsent(account, a -> seedMember.get("mobile").getAsString().equals(a.mobile)
                && !uids.containsValue(seedUid) ? seedUid : seedUid + 1 + uids.size());
    }

    /** The avatar that the member of this uid uploaded, or null. */
    byte[] avatar(int uid) {
        for (Map.Entry<AccountStandIn.Account, Integer> e : uids.entrySet()) {
            if (e.getValue() == uid) {
                return e.getKey().avatar;
            }
        }
        return null;
    }

    private JsonObject member(AccountStandIn accounts, AccountStandIn.Account account) {
        return ShopStore.ok(json(account, accounts.open(account)));
    }

    static JsonObject expired() {
        return ShopStore.error(2102, "会话信息已经过期");
    }

    /** The member as AccountParser reads it; the gender as the profile shows it. */
    private JsonObject json(AccountStandIn.Account account, String token) {
        int uid = uid(account);
        JsonObject m = uid == seedMember.get("uid").getAsInt() ? seedMember.deepCopy() : ShopStore.obj("uid", uid,
                "username", "", "nickname", "", "email", "");
        m.add("avatar", ShopStore.obj("real", "${base}/img.shop.example/avatar/" + uid + ".png"));
        m.addProperty("mobile", account.mobile);
        m.addProperty("tokenId", token);
        if (account.info.containsKey("1")) {
            m.addProperty("nickname", account.info.get("1"));
        }
        String sex = account.info.containsKey("2") ? account.info.get("2") : m.has("gender") ? m.get("gender").getAsString() : "";
        m.addProperty("gender", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
        if (account.info.containsKey("3")) {
            m.addProperty("birthday", account.info.get("3"));
        }
        return m;
    }
}
