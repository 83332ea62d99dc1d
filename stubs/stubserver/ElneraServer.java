/*
 * Stand-in for the login SDK's game server svc.example (not rebuilt; https only): games, handshake keys,
 * accounts, SMS codes and advert events live in memory. Requests are signed as the SDK's HttpUtil
 * signs them (/<api>/1.0/<k=v&...>/<gameId>/<publicKey>/<time>/<remark>/<sha1>); replies with data
 * are AES-encoded as its AesBase64 reads them, errors are plain {"msg": ...} with their status.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ElneraServer {
    /** The games the vendor knows, id to app key: a run registers its game here. */
    public static final Map<String, String> games = new ConcurrentHashMap<String, String>();
    public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** The last SMS code sent to each phone number (activation codes: to each account name). */
    public static final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    /** Every advert event reported, as its parameters. */
    public static final List<Map<String, String>> adverts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The APIs that are down: their requests are dropped unanswered, as by a broken network. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static final class Account {
        public String id, name, md5, phone = "", email = "", token = "";
        String passCode;
        public boolean active = true;

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("name", name).put("phone", phone).put("email", email).put("token", token);
        }
    }

    interface Api {
        String answer(HttpExchange exchange, Map<String, String> p, String secret) throws Exception;
    }

    private ElneraServer() {
    }

    static void register() {
        signed("Handshake", (ex, p, appKey) -> {
            String publicKey = hex(8), secretKey = hex(16);
            keys.put(publicKey, secretKey);
            return data(appKey, new JSONObject().put("public_key", publicKey).put("secret_key", secretKey));
        });
        signed("phonethirdbinding", (ex, p, secret) -> {
            // A sign-in's account (thirdtype 1 QQ, 3 Weibo, 4 WeChat, whose token WeChat's server vouches for).
            String key = p.get("thirdtype") + ":" + p.get("openid");
            if (p.get("openid").isEmpty() || p.get("token").isEmpty() || "4".equals(p.get("thirdtype")) && !p.get("openid").equals(WeChatServer.openid(p.get("token")))) {
                return error(ex, 416, "授权已过期，请重新授权");
            }
            Account a = accounts.get(key);
            if (a == null) {
                a = new Account();
                a.id = String.valueOf(100000 + accounts.size());
                a.name = key;
                a.md5 = "";
                accounts.put(key, a);
            }
            a.token = hex(16);
            return data(secret, a.json());
        });
        signed("login", (ex, p, secret) -> {
            Account a = find(p.get("name"));
            if (a == null || !a.md5.equals(p.get("MD5"))) {
                return error(ex, 400, "账号或密码错误");
            }
            if (!a.active) {
                sms.putIfAbsent(a.name, String.format("%06d", random.nextInt(1000000)));
                return error(ex, 406, "账号未激活");
            }
            a.token = hex(16);
            return data(secret, a.json());
        });
        signed("phoneregist", (ex, p, secret) -> {
            String name = p.get("name");
            if (find(name) != null) {
                return error(ex, 400, "账号已存在");
            }
            boolean byPhone = "1".equals(p.get("type"));
            if (byPhone && !String.valueOf(p.get("phonevalidate")).equals(sms.get(name))) {
                return error(ex, 400, "验证码错误");
            }
            Account a = new Account();
            a.id = String.valueOf(100000 + accounts.size());
            a.name = name;
            a.md5 = p.get("MD5");
            a.phone = byPhone ? name : "";
            accounts.put(name, a);
            return data(secret, new JSONObject().put("status", "200").put("msg", "注册成功"));
        });
        signed("phonevalidatecode", (ex, p, secret) -> find(p.get("phone")) != null ? error(ex, 400, "手机号已注册") : send(p.get("phone")));
        signed("phoneactivatecode", (ex, p, secret) -> {
            Account a = find(p.get("name"));
            if (a == null || !p.get("activatecode").equals(sms.get(a.name))) {
                return error(ex, 401, "激活码错误");
            }
            a.active = true;
            return ok();
        });
        StubServer.route("svc.example", "/resendsms/", (ex, query) -> {
            if (!(ex instanceof HttpsExchange)) {
                return null; // svc.example is served over https only
            }
            Account a = find(ex.getRequestURI().getPath().replaceFirst(".*/name=", ""));
            return "{\"result\":\"" + (a != null && !a.active && send(a.name) != null ? "1000" : "1001") + "\"}";
        });
        signed("phonevalidatecodeforpass", (ex, p, secret) -> {
            Account a = find(p.get("name"));
            return a == null || !a.phone.equals(p.get("phone")) ? error(ex, 400, "账号与手机号不匹配") : send(a.phone);
        });
        signed("phonevalidate", (ex, p, secret) -> {
            Account a = find(p.get("name"));
            if (a == null || !a.phone.equals(p.get("phone")) || !p.get("validatecode").equals(sms.get(a.phone))) {
                return error(ex, 400, "验证码错误");
            }
            a.passCode = hex(8);
            return data(secret, new JSONObject().put("passValidateCode", a.passCode));
        });
        signed("phonenewpassword", (ex, p, secret) -> {
            Account a = find(p.get("name"));
            if (a == null || a.passCode == null || !a.passCode.equals(p.get("passValidateCode"))) {
                return error(ex, 400, "验证已失效，请重新获取验证码");
            }
            a.md5 = p.get("MD5");
            a.passCode = null;
            return ok();
        });
        signed("phoneAdvert", (ex, p, secret) -> {
            adverts.add(p);
            return ok();
        });
    }

    private static Account find(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name) || a.email.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Routes a signed API: checks the signature with the game's app key (handshake, update) or the handed-out secret key;
     * an advert event sent before any handshake has no public key and is signed with an empty secret.
     */
    static void signed(final String api, final Api handler) {
        StubServer.route("svc.example", "/" + api + "/", (exchange, query) -> {
            if (!(exchange instanceof HttpsExchange)) {
                return null; // svc.example is served over https only
            }
            if (down.contains(api)) {
                throw new IOException(api + " is down");
            }
            try {
                String[] s = exchange.getRequestURI().getPath().split("/", -1);
                if (api.equals("phoneAdvert") && s.length == 8) { // the client folds the empty public key's part away
                    List<String> parts = new ArrayList<String>(Arrays.asList(s));
                    parts.add(5, "");
                    s = parts.toArray(new String[9]);
                }
                String secret = s.length != 9 ? null : api.equals("Handshake") || api.equals("phoneupdate") ? games.get(s[4])
                        : s[5].isEmpty() ? "" : keys.get(s[5]);
                if (secret == null || !sha1(s[2] + s[3] + s[4] + s[5] + s[6] + s[7] + secret).equals(s[8])) {
                    return error(exchange, 417, "密钥已失效");
                }
                Map<String, String> p = new HashMap<String, String>();
                for (String pair : s[3].split("&")) {
                    int eq = pair.indexOf('=');
                    p.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
                }
                return handler.answer(exchange, p, secret);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Sends a new random 6-digit SMS code to a phone (or an account's activation code to its name). */
    static String send(String to) {
        sms.put(to, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private static String ok() {
        return "{\"status\":\"200\"}";
    }

    static String error(HttpExchange exchange, int status, String msg) throws Exception {
        exchange.setAttribute("status", status);
        return new JSONObject().put("msg", msg).toString();
    }

    private static String data(String key, JSONObject json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
