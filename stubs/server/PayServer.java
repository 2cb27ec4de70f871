// Stand-in for the pay server of the Meizu pay SDK (no copy of it can be had): a small HTTP server on
// the loopback interface that registers devices, checks their signed requests, turns prepay ids into
// trades and keeps each trade's channel and status in memory. No channel pays here: a trade stays
// WAIT_BUYER_PAY until a test marks it paid with markPaid.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Form POSTs, answered {"code":200,"value":{...}} or {"code":N,"message":M}:
 * /api/device/register (version, imei, sn, mac, sign by the x_req_k header key) gives device_id and
 * device_key; /api/trade/check_prepay_id (prepay_id_data = the app server's JSON {trade_no, total_fee
 * in cents, subject}) gives the trade with its channels; /api/trade/do_pay (trade_no, pay_channel)
 * gives the channel's credentials; /api/trade/get (trade_no) gives trade_status. All but register are
 * signed with the device_key: MD5 of the sorted "k=v&..." of every field but sign and sign_type,
 * plus "&key=" and the key. An unknown device gets 20001, a bad sign or another IMEI 21001.
 */
public class PayServer {
    public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
    public static final String TRADE_SUCCESS = "TRADE_SUCCESS";

    private static final int CODE_NO_DEVICE = 20001;
    private static final int CODE_BAD_DEVICE_KEY = 21001;
    private static final int CODE_BAD_REQUEST = 30001;
    private static final int CODE_TRADE_NOT_FOUND = 30002;
    private static final int CODE_TRADE_PAID = 30003;
    private static final int CODE_BAD_CHANNEL = 30004;

    /** WeChat channel per SDK plugin; a trade offers those of the plugins the app sends. */
    private static final String[][] WX_CHANNELS = {{"WX_H5", "3211"}, {"NOWPAY", "35"}, {"WEIXIN", "32"}};

    /** device_id → {device_key, imei}. */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** trade_no → {trade_no, out_trade_no, total_fee (cents), subject, device_id, channels, pay_channel, trade_status}. */
    private final Map<String, JSONObject> trades = new LinkedHashMap<>();
    private final Map<String, String> tradeByOrder = new HashMap<>();
    private String base;
    private HttpServer http;
    private int lastId;

    /** Starts serving on 127.0.0.1; port 0 takes a free port. Returns the address, for IndPayHttpRequestFactory.setServer. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        HttpServer server = http;
        http = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * For tests only (the channels' word that the buyer paid, which no stand-in gives): marks the
     * trade paid. False if it is unknown or was paid already.
     */
    public static boolean markPaid(PayServer server, String tradeNo) throws JSONException {
        synchronized (server) {
            JSONObject trade = server.trades.get(tradeNo);
            if (trade == null || TRADE_SUCCESS.equals(trade.getString("trade_status"))) {
                return false;
            }
            trade.put("trade_status", TRADE_SUCCESS);
            return true;
        }
    }

    public synchronized int deviceCount() {
        return devices.size();
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> p = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject value;
            synchronized (this) {
                value = handle(exchange.getRequestURI().getPath(), p, exchange.getRequestHeaders().getFirst("x_req_k"));
            }
            reply = new JSONObject().put("code", 200).put("value", value);
        } catch (PayError e) {
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            reply = error(CODE_BAD_REQUEST, String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject handle(String path, Map<String, String> p, String requestKey) throws Exception {
        if (path.equals("/api/device/register")) {
            if (isEmpty(requestKey) || isEmpty(p.get("imei")) || "null".equals(p.get("imei"))) {
                throw new PayError(CODE_BAD_REQUEST, "设备信息不全");
            }
            checkSign(p, requestKey);
            String deviceId = newId("D");
            String deviceKey = UUID.randomUUID().toString().replace("-", "");
            devices.put(deviceId, new JSONObject().put("device_key", deviceKey).put("imei", p.get("imei")));
            return new JSONObject().put("device_id", deviceId).put("device_key", deviceKey);
        }
        String deviceId = p.get("device_id");
        JSONObject device = deviceId == null ? null : devices.get(deviceId);
        if (device == null) {
            throw new PayError(CODE_NO_DEVICE, "设备未注册");
        }
        if (!device.getString("imei").equals(p.get("imei"))) {
            throw new PayError(CODE_BAD_DEVICE_KEY, "设备信息不符");
        }
        checkSign(p, device.getString("device_key"));
        if (path.equals("/api/trade/check_prepay_id")) {
            return checkPrepayId(p, deviceId);
        }
        JSONObject trade = trades.get(p.get("trade_no"));
        if (trade == null || !deviceId.equals(trade.getString("device_id"))) {
            throw new PayError(CODE_TRADE_NOT_FOUND, "订单不存在");
        }
        if (path.equals("/api/trade/do_pay")) {
            return doPay(p, trade);
        }
        if (path.equals("/api/trade/get")) {
            return new JSONObject().put("trade_no", trade.getString("trade_no"))
                    .put("trade_status", trade.getString("trade_status"));
        }
        throw new PayError(404, "not found");
    }

    /** The trade of the merchant's order (one per order), with the channels this device can pay it with. */
    private JSONObject checkPrepayId(Map<String, String> p, String deviceId) throws Exception {
        JSONObject prepay;
        try {
            prepay = new JSONObject(p.get("prepay_id_data"));
        } catch (Exception e) {
            throw new PayError(CODE_BAD_REQUEST, "订单数据有误");
        }
        String outTradeNo = prepay.optString("trade_no");
        long fee = prepay.optLong("total_fee");
        if (isEmpty(outTradeNo) || fee <= 0) {
            throw new PayError(CODE_BAD_REQUEST, "订单数据有误");
        }
        JSONObject trade = trades.get(tradeByOrder.get(outTradeNo));
        if (trade == null) {
            JSONArray channels = new JSONArray().put("11").put("37");
            String plugins = "";
            try {
                plugins = new JSONObject(p.get("sys_reserved")).getJSONObject("app_prefs_json").getString("support_wx_plugin");
            } catch (Exception ignore) {
                // no WeChat plugin named: no WeChat channel
            }
            for (String[] wx : WX_CHANNELS) {
                if (("," + plugins + ",").contains("," + wx[0] + ",")) {
                    channels.put(wx[1]);
                }
            }
            trade = new JSONObject().put("trade_no", newId("T")).put("out_trade_no", outTradeNo)
                    .put("total_fee", fee).put("subject", prepay.optString("subject")).put("device_id", deviceId)
                    .put("channels", channels).put("trade_status", WAIT_BUYER_PAY);
            trades.put(trade.getString("trade_no"), trade);
            tradeByOrder.put(outTradeNo, trade.getString("trade_no"));
        } else if (trade.getLong("total_fee") != fee || !deviceId.equals(trade.getString("device_id"))) {
            throw new PayError(CODE_BAD_REQUEST, "订单数据有误");
        }
        if (TRADE_SUCCESS.equals(trade.getString("trade_status"))) {
            throw new PayError(CODE_TRADE_PAID, "订单已支付");
        }
        JSONArray payChannels = new JSONArray();
        JSONArray channels = trade.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            payChannels.put(new JSONObject().put("channel_id", channels.getInt(i))
                    .put("operation_info", new JSONObject().put("labels", new JSONArray()).put("desc", "")));
        }
        return new JSONObject().put("trade_no", trade.getString("trade_no"))
                .put("total_fee", String.format(Locale.US, "%.2f", fee / 100.0)).put("pay_channels", payChannels);
    }

    /** Records the chosen channel and gives what that channel's client needs to start paying. */
    private JSONObject doPay(Map<String, String> p, JSONObject trade) throws Exception {
        if (TRADE_SUCCESS.equals(trade.getString("trade_status"))) {
            throw new PayError(CODE_TRADE_PAID, "订单已支付");
        }
        String channel = p.get("pay_channel");
        JSONArray channels = trade.getJSONArray("channels");
        boolean offered = false;
        for (int i = 0; i < channels.length(); i++) {
            offered |= channels.getString(i).equals(channel);
        }
        if (!offered) {
            throw new PayError(CODE_BAD_CHANNEL, "不支持的支付方式");
        }
        trade.put("pay_channel", channel);
        String tradeNo = trade.getString("trade_no");
        String yuan = String.format(Locale.US, "%.2f", trade.getLong("total_fee") / 100.0);
        String credentials;
        if (channel.equals("3211")) {
            credentials = base + "/h5/pay?trade_no=" + tradeNo;
        } else if (channel.equals("32")) {
            credentials = new JSONObject().put("appid", "wxpay").put("partnerid", "pay").put("prepayid", tradeNo)
                    .put("noncestr", newId("N")).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("package", "Sign=WXPay").put("sign", md5(tradeNo + "&" + yuan)).toString();
        } else if (channel.equals("37")) {
            credentials = tradeNo;
        } else {
            credentials = "out_trade_no=" + tradeNo + "&total_amount=" + yuan + "&subject=" + trade.getString("subject");
        }
        return new JSONObject().put("pay_channel", channel).put("third_pay_credentials", credentials);
    }

    private static void checkSign(Map<String, String> p, String key) throws Exception {
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        signed.remove("sign_type");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(sb + "&key=" + key).equals(p.get("sign"))) {
            throw new PayError(CODE_BAD_DEVICE_KEY, "签名错误");
        }
    }

    private String newId(String prefix) {
        return prefix + System.currentTimeMillis() + (++lastId);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static class PayError extends Exception {
        final int code;

        PayError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
