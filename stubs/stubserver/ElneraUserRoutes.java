/*
 * Stand-in for more of the login SDK's servers (not rebuilt): on svc.example the personal center's
 * bind phone (SMS code in ElneraServer.sms), bind e-mail and change password (ElneraServer's
 * accounts, checked by their login token) and the
 * update check (from the releases a run registers, APKs served from assets.example); on
 * stats.example the role reports of elneraSDKUtil, signed with the app secret a run registers.
 */
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ElneraUserRoutes {
    /** The newest release of each package: a run registers it here. */
    public static final Map<String, Release> releases = new ConcurrentHashMap<String, Release>();
    /** The statistics server's apps, app key to app secret. */
    public static final Map<String, String> statsApps = new ConcurrentHashMap<String, String>();
    /** Every role report received, as its parameters. */
    public static final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static final class Release {
        /** Version name, newest version code, and the oldest code still allowed (below it the update is forced). */
        public String version, msg = "", apk;
        public int code, oldest;
    }

    private ElneraUserRoutes() {
    }

    static void register() {
        ElneraServer.signed("phonebingdingvalidate", (ex, p, secret) -> {
            if (loggedIn(p) == null) {
                return ElneraServer.error(ex, 417, "登录已失效");
            }
            return ElneraServer.send(p.get("phone"));
        });
        ElneraServer.signed("phonebindingphone", (ex, p, secret) -> {
            ElneraServer.Account a = loggedIn(p);
            if (a == null) {
                return ElneraServer.error(ex, 417, "登录已失效");
            }
            if (!p.get("validetecode").equals(ElneraServer.sms.get(p.get("phone")))) {
                return ElneraServer.error(ex, 400, "验证码错误");
            }
            a.phone = p.get("phone");
            return "{\"status\":\"200\"}";
        });
        ElneraServer.signed("phonebindingemail", (ex, p, secret) -> {
            ElneraServer.Account a = loggedIn(p);
            if (a == null) {
                return ElneraServer.error(ex, 417, "登录已失效");
            }
            a.email = p.get("email");
            return "{\"status\":\"200\"}";
        });
        ElneraServer.signed("phonerevisepass", (ex, p, secret) -> {
            ElneraServer.Account a = loggedIn(p);
            if (a == null) {
                return ElneraServer.error(ex, 417, "登录已失效");
            }
            if (!a.md5.equals(p.get("oldmd5"))) {
                return ElneraServer.error(ex, 416, "旧密码错误");
            }
            a.md5 = p.get("newmd5");
            return "{\"status\":\"200\"}";
        });
        ElneraServer.signed("phoneupdate", (ex, p, appKey) -> {
            String pkg = p.get("packagename");
            Release r = releases.get(pkg);
            int appver = Integer.parseInt(p.get("appver"));
            int status = r == null || appver >= r.code ? 0 : appver < r.oldest ? 2 : 1;
            JSONObject json = new JSONObject().put("status", String.valueOf(status)).put("url", "").put("size", "0")
                    .put("version", "").put("content_type", "application/vnd.android.package-archive").put("msg", "");
            if (status != 0) {
                json.put("url", "http://assets.example/apk/" + pkg + "/game.apk").put("version", r.version).put("msg", r.msg)
                        .put("size", String.format("%.2f", r.apk.length() / (1024 * 1024f)));
            }
            return json.toString();
        });
        StubServer.route("assets.example", "/apk/", (ex, q) -> {
            Release r = releases.get(ex.getRequestURI().getPath().split("/")[2]);
            return r == null ? null : r.apk;
        });
        StubServer.route("stats.example", "/stats/login/", (ex, q) -> {
            String[] s = ex.getRequestURI().getRawPath().split("/", -1);
            for (int i = 0; i < s.length; i++) {
                s[i] = URLDecoder.decode(s[i], StandardCharsets.UTF_8);
            }
            String secret = s.length != 9 ? null : statsApps.get(s[5]);
            try {
                if (secret == null || !ElneraServer.sha1(s[3] + s[4] + s[5] + s[6] + s[7] + secret).equals(s[8])) {
                    return ElneraServer.error(ex, 417, "签名错误");
                }
                Map<String, String> p = new HashMap<String, String>();
                for (String pair : s[4].split("&")) {
                    p.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                roleReports.add(p);
                return "{\"status\":\"200\"}";
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The account named in the request, if the request carries its current login token. */
    private static ElneraServer.Account loggedIn(Map<String, String> p) {
        ElneraServer.Account a = ElneraServer.accounts.get(p.get("name"));
        return a != null && !a.token.isEmpty() && a.token.equals(p.get("token")) ? a : null;
    }
}
