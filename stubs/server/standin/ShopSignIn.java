package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop server's sign-in calls. It signs in only what the account stand-in serving
 * the same server issued: a number with its password or the SMS code last sent to it, the session
 * of a signed-in system account (with its sign), or a third-party openid bound here to an account.
 * The answer is that account's member with a session of the account stand-in; logout ends it.
 * The member of the seed's number is the seed's member; other accounts get their own uid.
 */
class ShopSignIn {

    private final StandInServer server;
    private final JsonObject seedMember;
    private final Map<AccountStandIn.Account, Integer> uids = new ConcurrentHashMap<>();
    /** Accounts by "type:openid" of the third party. */
    private final Map<String, AccountStandIn.Account> bound = new ConcurrentHashMap<>();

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
            case "ssoLogin": return signed(accounts, f.get("tokenId"), f.get("sign"));
            case "getSsoUserInfo": return signed(accounts, f.get("tokenId"), f.get("signedToken"));
            case "getAccountInfo": {
                AccountStandIn.Account account = accounts == null ? null : accounts.session(token);
                return account == null ? expired() : ShopStore.ok(json(account, token));
            }
            // the days the session has left: Account signs out on 0
            case "checkToken":
                return ShopStore.ok(new JsonPrimitive(accounts != null && accounts.session(f.get("token")) != null ? 30 : 0));
            case "logout":
                if (accounts != null && f.get("token") != null) {
                    accounts.close(f.get("token"));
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

    /** A system account's session, if the sign is its own. */
    private JsonObject signed(AccountStandIn accounts, String token, String sign) {
        AccountStandIn.Account account = accounts == null ? null : accounts.session(token);
        return account == null || !accounts.signed(token, sign) ? expired() : ShopStore.ok(json(account, token));
    }

    private JsonObject member(AccountStandIn accounts, AccountStandIn.Account account) {
        return ShopStore.ok(json(account, accounts.open(account)));
    }

    private static JsonObject expired() {
        return ShopStore.error(2102, "会话信息已经过期");
    }

    /** The member as AccountParser reads it; the gender as the profile shows it. */
    private JsonObject json(AccountStandIn.Account account, String token) {
        int seedUid = seedMember.get("uid").getAsInt();
        int uid = uids.computeIfAbsent(account, a -> seedMember.get("mobile").getAsString().equals(a.mobile)
                && !uids.containsValue(seedUid) ? seedUid : seedUid + 1 + uids.size());
        JsonObject m = uid == seedUid ? seedMember.deepCopy() : ShopStore.obj("uid", uid, "username", "",
                "nickname", "", "email", "", "avatar", ShopStore.obj("real", "${base}/img.shop.example/avatar-" + uid + ".png"));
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
