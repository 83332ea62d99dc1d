/*
 * Stand-in for the YSDK channel vendor's servers (not rebuilt), registered on StubServer: the
 * analytics posts (kept in events, decoded), the game config with its forum page (https only),
 * and the https wallet: get_balance and query_order, which buys an order from the account's
 * balance (in fen) and remembers what it delivered. Balances start at 0; a test may fill one.
 */
package stubserver;

import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BeldazaRoutes {
    /** Each analytics post as "path json". */
    public static final List<String> events = new ArrayList<String>();
    public static final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
    private static final Set<String> delivered = ConcurrentHashMap.newKeySet();

    private BeldazaRoutes() {
    }

    static void register() {
        StubServer.route("stats.sdk-vendor.example", "/", (exchange, params) -> {
            String json = new String(Base64.getMimeDecoder().decode(params.get("data")), StandardCharsets.UTF_8);
            synchronized (events) {
                events.add(exchange.getRequestURI().getPath() + " " + json);
            }
            return "";
        });
        StubServer.route("g.gamevendor.example", "/phone/android/config/", (exchange, params) -> {
            if (!(exchange instanceof HttpsExchange)) {
                return null; // the game config is served over https only
            }
            String area = exchange.getRequestURI().getPath().split("/")[4];
            return "{\"code\":200,\"data\":{\"gamebbs\":\"http://g.gamevendor.example/bbs/" + area + "\"}}";
        });
        StubServer.route("sdk.gamevendor.example", "/", (exchange, params) -> {
            String path = exchange.getRequestURI().getPath();
            String openid = openid(params.get("query_param"));
            int balance = balances.getOrDefault(openid, 0);
            if (path.endsWith("/sdk/get_balance")) {
                return "{\"state\":200,\"msg\":\"ok\",\"balance\":" + balance + "}";
            }
            if (!path.endsWith("/sdk/query_order")) {
                return null;
            }
            synchronized (delivered) {
                String order = params.get("gameorder");
                int amount = Integer.parseInt(params.get("amount"));
                if (!delivered.contains(order)) {
                    if ("1".equals(params.get("state")) || balance < amount) {
                        return "{\"state\":403,\"msg\":\"not paid\"}";
                    }
                    balances.put(openid, balance - amount);
                    delivered.add(order);
                }
                return "{\"state\":200,\"msg\":\"delivered\"}";
            }
        });
    }

    private static String openid(String queryParam) {
        try {
            return new JSONObject(queryParam).optString("openid");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
