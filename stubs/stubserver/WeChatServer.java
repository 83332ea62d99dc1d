/*
 * Stand-in for WeChat's open API at api.weixin.qq.com (not rebuilt), over https: swaps a sign-in
 * code for an access token (/sns/oauth2/access_token), gives a new one for a refresh token
 * (/sns/oauth2/refresh_token) and checks one (/sns/auth). Codes are those the WeChat stand-in
 * (WXAPIFactory) hands out, "<appid>.<random>", each good once; access tokens last two hours.
 * Answers are WeChat's JSON, errors as {"errcode", "errmsg"}.
 */
package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatServer {
    /** Access token to openid, and to the time it expires. */
    private static final Map<String, String> owners = new ConcurrentHashMap<String, String>();
    private static final Map<String, Long> expiry = new ConcurrentHashMap<String, Long>();
    /** Refresh token to openid. */
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    private WeChatServer() {
    }

    static void register() {
        StubServer.route("api.weixin.qq.com", "/sns/oauth2/access_token", (ex, p) -> {
            String code = String.valueOf(p.get("code"));
            if (!code.startsWith(p.get("appid") + ".") || !usedCodes.add(code)) {
                return error(40029, "invalid code");
            }
            return token("o" + Integer.toHexString(p.get("appid").hashCode()), ElneraServer.hex(16));
        });
        StubServer.route("api.weixin.qq.com", "/sns/oauth2/refresh_token", (ex, p) -> {
            String openid = refreshTokens.get(String.valueOf(p.get("refresh_token")));
            return openid == null ? error(40030, "invalid refresh_token") : token(openid, p.get("refresh_token"));
        });
        StubServer.route("api.weixin.qq.com", "/sns/auth", (ex, p) -> {
            String openid = openid(p.get("access_token"));
            return openid != null && openid.equals(p.get("openid")) ? error(0, "ok") : error(40001, "invalid credential");
        });
    }

    /** The openid an unexpired access token was given to, or null. */
    static String openid(String accessToken) {
        Long expires = accessToken == null ? null : expiry.get(accessToken);
        return expires != null && expires > System.currentTimeMillis() ? owners.get(accessToken) : null;
    }

    private static String token(String openid, String refreshToken) {
        String accessToken = ElneraServer.hex(16);
        owners.put(accessToken, openid);
        expiry.put(accessToken, System.currentTimeMillis() + 7200 * 1000L);
        refreshTokens.put(refreshToken, openid);
        return String.format("{\"access_token\":\"%s\",\"expires_in\":7200,\"refresh_token\":\"%s\",\"openid\":\"%s\",\"scope\":\"snsapi_userinfo\"}",
                accessToken, refreshToken, openid);
    }

    private static String error(int code, String message) {
        return String.format("{\"errcode\":%d,\"errmsg\":\"%s\"}", code, message);
    }
}
