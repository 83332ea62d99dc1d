/*
 * Stand-in for the login SDK's shop (shop.example) and asset server (assets.example), not rebuilt,
 * registered on StubServer: Alipay order info for an account of ElneraServer (each order kept in
 * orders; nothing is ever paid here), the other-methods pay page, each game's page config, its
 * exit advert (flag "0" opens a page, "1" a game-center page, set per game mark in advertFlags),
 * the advert's image (a plain solid PNG) and the pages those name. Balances start at 0.
 */
package stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ElneraShopRoutes {
    /** Orders made, order number to the order request's parameters. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    public static final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
    public static final Map<String, String> advertFlags = new ConcurrentHashMap<String, String>();

    private ElneraShopRoutes() {
    }

    static void register() {
        StubServer.route("shop.example", "/sdk/getorderinfo/zfb/", (exchange, p) -> {
            String name = String.valueOf(p.get("accounts")), money = String.valueOf(balances.getOrDefault(name, 0));
            ElneraServer.Account a = ElneraServer.accounts.get(name);
            String json;
            if (a == null) {
                json = "{\"status\":\"404\",\"errMessage\":\"账号不存在\",\"zqMoney\":\"" + money + "\"}";
            } else {
                String no = ElneraServer.hex(8);
                orders.put(no, p);
                json = "{\"status\":\"200\",\"redirect_url\":" + JSONObject.quote("out_trade_no=" + no + "&subject=" + p.get("remark"))
                        + ",\"zqpassportnumber\":" + JSONObject.quote(a.id) + ",\"zqMoney\":\"" + money + "\"}";
            }
            return URLEncoder.encode(json, StandardCharsets.UTF_8);
        });
        StubServer.route("shop.example", "/pay/toPayModel/", (exchange, p) -> page("支付方式 " + p.get("accounts") + " / " + p.get("areaId")
                + " / " + p.get("remark") + " (余额 " + balances.getOrDefault(p.get("accounts"), 0) + ")"));
        StubServer.route("assets.example", "/phone/android/config/", (exchange, p) -> {
            String pages = "http://assets.example/page/" + exchange.getRequestURI().getPath().split("/")[4] + "/";
            return "{\"data\":{\"gamecenterurl\":\"" + pages + "center\",\"gamequestion\":\"" + pages + "question\",\"gamegift\":\""
                    + pages + "gift\",\"gamekfemail\":\"" + pages + "kf\",\"gamenews\":\"" + pages + "news\"}}";
        });
        StubServer.route("assets.example", "/phone/Android/game/adimage/", (exchange, p) -> {
            String mark = exchange.getRequestURI().getPath().split("/")[5], flag = advertFlags.getOrDefault(mark, "0");
            return "{\"flag\":\"" + flag + "\",\"gourl\":\"http://assets.example/page/" + mark + ("1".equals(flag) ? "/play" : "/advert")
                    + "\",\"bigiconurl\":\"http://assets.example/image/" + mark + ".png\"}";
        });
        StubServer.route("assets.example", "/page/", (exchange, p) -> page(exchange.getRequestURI().getPath()));
        StubServer.route("assets.example", "/image/", (exchange, p) -> {
            BufferedImage image = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(0x3949AB));
            g.fillRect(0, 0, 160, 80);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.setAttribute("bytes", png.toByteArray());
            return "";
        });
    }

    private static String page(String text) {
        return "<html><body><h3>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</h3></body></html>";
    }
}
