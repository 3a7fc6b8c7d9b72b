/*
 * Part of the back-end stand-in (see StandInServer): the payment server and the payment providers
 * behind it. PAY/ENABLE and PAYMENTENGINE/INDEX, FEE of the payment server; the providers are
 * billing services and answer "not paid" unless a test's own call has put the order into their
 * paid set: Payeco (PAY/ACITON, PAY/ACTION), BestPay (BESTPAY/*, with the cryptograph in DES),
 * the Pingan web pay (its page under /pinganpay/, PAEDI/GetPayResult). The ATM server's pay
 * password (/atm/publicAPI/accessKey, accessCode) speaks the app's DES both ways.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayCommands implements StandInServer.Part {
    /** The key the app's EncodeUtils.ATM_KEY holds: the ATM server shares it with the app. */
    static final String ATM_KEY = "YOUR_KEY";

    /** Orders each provider has been paid for; only a test's call adds one. */
    public final Set<String> payecoPaid = ConcurrentHashMap.newKeySet();
    public final Set<String> bestPayPaid = ConcurrentHashMap.newKeySet();
    public final Set<String> pinganPaid = ConcurrentHashMap.newKeySet();
    /** ATM server: the agent's pay password (sha1 hex) and the session key it last handed out, by eid. */
    public final Map<String, String> payPasswords = new ConcurrentHashMap<>();
    private final Map<String, String> atmKeys = new ConcurrentHashMap<>();
    /** BestPay: the bank cards an agent has signed, card number -> contract id, by eid. */
    public final Map<String, Map<String, String>> bestPaySignings = new ConcurrentHashMap<>();

    private final Random random = new Random();
    private StandInServer server;
    private QuoteStore store;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.part(QuoteStore.class);
        server.command("PAY/ENABLE", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                String refusal = refusal(store.orders.get(String.valueOf(request.param("bizTransactionId"))));
                JSONArray params = new JSONArray().put(param("paymentFlag", String.valueOf(refusal == null)));
                if (refusal != null) {
                    params.put(param("message", refusal));
                }
                return StandInServer.success(new JSONObject().put("payment", new JSONObject().put("param", params)));
            }
        });
        StandInServer.Command engine = new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return paymentEngine(request);
            }
        };
        server.command("PAYMENTENGINE/INDEX", engine);
        server.command("PAYMENTENGINE/FEE", engine);
        StandInServer.Command payeco = new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return payeco(request);
            }
        };
        server.command("PAY/ACITON", payeco);
        server.command("PAY/ACTION", payeco);
        server.command("BESTPAY/BankCodes", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONArray banks = new JSONArray();
                for (String[] bank : BANKS) {
                    banks.put(new JSONObject().put("name", bank[1]).put("value", bank[0]));
                }
                return bestPay(new JSONObject().put("respCode", "000000").put("banks", new JSONObject().put("bank", banks)));
            }
        });
        server.command("BESTPAY/RetrieveSigning", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONArray signings = new JSONArray();
                for (Map.Entry<String, String> card : signings(request.param("uuid")).entrySet()) {
                    signings.put(new JSONObject().put("bankAcct", card.getKey()).put("contractId", card.getValue()));
                }
                return bestPay(new JSONObject().put("respCode", "000000")
                        .put("signings", new JSONObject().put("signing", signings)));
            }
        });
        server.command("BESTPAY/ValidationSign", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("bizTransactionId")));
                JSONObject sent = cryptograph(request, order);
                String contractId = signings(order.optString("uuid")).get(sent.optString("bankCardNumber"));
                if (contractId == null) {
                    return bestPay(new JSONObject().put("respCode", "002038").put("message", "银行帐号未与该合作伙伴及其网点商户进行签约"));
                }
                return bestPay(new JSONObject().put("respCode", "000000").put("contractId", contractId));
            }
        });
        server.command("BESTPAY/SIGN", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("bizTransactionId")));
                JSONObject sent = cryptograph(request, order);
                String contractId = store.newId("C");
                signings(order.optString("uuid")).put(sent.optString("bankCardNumber"), contractId);
                return bestPay(new JSONObject().put("respCode", "000000").put("contractId", contractId).put("message", "签约成功"));
            }
        });
        server.command("BESTPAY/PAY", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                String id = String.valueOf(request.param("bizTransactionId"));
                JSONObject sent = cryptograph(request, store.orders.get(id));
                // This stub charges no card, unlike the real BestPay. The answer rests only on
                // whether a test has put the order into bestPayPaid.
                if (!bestPayPaid.contains(sent.optString("bizTransactionId"))) {
                    return bestPay(new JSONObject().put("respCode", "002099").put("orderState", "01")
                            .put("message", "用户取消了支付，订单未支付"));
                }
                return bestPay(new JSONObject().put("respCode", "000000").put("orderState", "02").put("bizTransactionId", id)
                        .put("paymentTraceNumber", "BP" + id).put("message", "支付成功"));
            }
        });
        server.command("PAEDI/GetPayResult", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                String id = String.valueOf(request.param("bizTransactionId"));
                JSONObject result = pinganPaid.contains(id)
                        ? new JSONObject().put("respCode", "0000").put("message", "支付成功")
                        : new JSONObject().put("respCode", "1001").put("message", "平安支付未收到该订单的付款");
                if (pinganPaid.contains(id)) {
                    server.part(OrderCommands.class).markPaid(id);
                }
                return StandInServer.success(new JSONObject().put("result", result));
            }
        });
        server.route("/pinganpay/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(exchange.query().get("bizTransactionId")));
                // This page only shows the amount due, unlike the real Pingan web pay page, where
                // the payer pays. Only a test's entry in pinganPaid makes the order paid.
                exchange.send(200, "text/html;charset=UTF-8", "<html><head><title>平安支付</title></head><body>"
                        + (order == null ? "订单不存在" : "订单 " + order.optString("bizTransactionNo") + " 应付 "
                        + OrderCommands.total(order).toPlainString() + " 元") + "</body></html>");
            }
        });
        server.route("/atm/publicAPI/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                Map<String, String> query = exchange.query();
                String agent = String.valueOf(query.get("agentNumber"));
                String answer;
                if (exchange.path().endsWith("/accessKey")) {
                    String key = String.format("%08x", random.nextInt());
                    atmKeys.put(agent, key);
                    answer = des(true, "A|" + key, ATM_KEY);
                } else {
                    String key = atmKeys.get(agent);
                    // d=<s set | r read>|a=<eid>|i=<sha1 hex of the password>
                    Map<String, String> code = Msm.line(des(false, query.get("code"), key).replace('|', ';'));
                    boolean ok;
                    if ("s".equals(code.get("d"))) {
                        payPasswords.put(code.get("a"), code.get("i"));
                        ok = true;
                    } else {
                        ok = code.get("i").equals(payPasswords.get(code.get("a")));
                    }
                    answer = des(true, ok ? "A|Y" : "A|N", key);
                }
                exchange.sendJson(new JSONObject().put("code", "0").put("data", answer));
            }
        });
    }

    /** Banks of the card channels: id, name. */
    static final String[][] BANKS = {{"ICBC", "工商银行"}, {"CCB", "建设银行"}, {"ABC", "农业银行"}, {"BOC", "中国银行"}};

    /** Channels the payment engine offers: code, channel id, card number to be typed ("2") or not ("1"). */
    static final String[][] CHANNELS = {
            {"Mobile99bill", "1", "1"}, {"MobileAlipay", "2", "1"}, {"Payeco", "3", "2"}, {"Bestpay", "4", "2"},
            {"PinganEpay", "5", "1"}, {"DoorCollection", "6", "1"}, {"CounterPos", "7", "1"}, {"Transfer", "8", "1"}};

    /**
     * The banks each card channel takes by card type: channel, card type, then for each bank its id
     * (BANKS), day and single limits in yuan (-1: no limit) and "1" for a common-use bank.
     */
    static final String[][] CARD_BANKS = {
            {"Mobile99bill", "creditCard", "ICBC", "50000", "5000", "1", "CCB", "20000", "5000", "0", "BOC", "10000", "2000", "0"},
            {"Mobile99bill", "depositCard", "ICBC", "-1", "-1", "1", "ABC", "5000", "5000", "0"},
            {"Payeco", "creditCard", "CCB", "30000", "10000", "1", "ICBC", "20000", "5000", "0", "ABC", "10000", "3000", "0"},
            {"Payeco", "depositCard", "ABC", "50000", "20000", "1", "BOC", "50000", "20000", "1", "ICBC", "5000", "5000", "0"},
            {"Bestpay", "creditCard", "ICBC", "20000", "5000", "0", "BOC", "20000", "5000", "0"},
            {"Bestpay", "depositCard", "CCB", "-1", "50000", "1", "ICBC", "10000", "10000", "0", "ABC", "10000", "10000", "0"},
            {"PinganEpay", "creditCard", "BOC", "30000", "10000", "1", "CCB", "30000", "10000", "0"},
            {"PinganEpay", "depositCard", "ICBC", "100000", "50000", "1", "ABC", "20000", "20000", "0"}};

    public boolean hasPayPassword(String eid) {
        return payPasswords.containsKey(eid);
    }

    /** Why the payment server refuses to let the order be paid now, or null. */
    private static String refusal(JSONObject order) {
        if (order == null) {
            return "订单不存在";
        }
        if ("PAI".equals(order.optString("paymentStatus"))) {
            return "该订单已支付，无需重复支付";
        }
        if ("FLR".equals(order.optString("orderStatus"))) {
            return "该订单已取消，不能支付";
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String key : new String[]{"businessInsEffectDate", "trafficInsEffectDate"}) {
            String date = order.optString(key);
            if (date.length() >= 10 && date.substring(0, 10).compareTo(today) < 0) {
                return "该订单已超过起保日期，不能支付";
            }
        }
        return null;
    }

    /**
     * The channels with their banks, and the checked channel's costs: the premium of the order (or
     * of the enquiry not yet ordered), the card fee at 0.38% (not charged while the offer lasts),
     * free delivery. subType "2" (paying) lists the checked channel alone.
     */
    private JSONObject paymentEngine(Msm request) throws Exception {
        String id = String.valueOf(request.param("bizTransactionId"));
        String code = request.param("channelCode");
        JSONObject order = store.orders.get(id);
        BigDecimal premium;
        if (order != null) {
            premium = OrderCommands.total(order);
        } else if (store.enquiries.containsKey(id)) {
            JSONObject enquiry = store.enquiries.get(id);
            JSONObject result = enquiry.has("quoteResult") ? enquiry.getJSONObject("quoteResult") : enquiry.optJSONObject("calcResult");
            premium = new BigDecimal(result == null ? "0" : result.optString("totalPrice", "0"));
        } else {
            return StandInServer.success(new JSONObject().put("STATUS", "fail").put("MESSAGE", "订单不存在"));
        }
        JSONArray terms = new JSONArray();
        String[] checked = null;
        for (String[] channel : CHANNELS) {
            if (channel[0].equals(code)) {
                checked = channel;
            }
            if ("2".equals(request.param("subType")) && !channel[0].equals(code)) {
                continue;
            }
            JSONArray bankInfo = new JSONArray();
            for (String[] cardBanks : CARD_BANKS) {
                JSONArray banks = new JSONArray();
                for (int i = 2; cardBanks[0].equals(channel[0]) && i < cardBanks.length; i += 4) {
                    for (String[] bank : BANKS) {
                        if (bank[0].equals(cardBanks[i])) {
                            banks.put(new JSONObject().put("bankId", bank[0]).put("bankName", bank[1]).put("dayLimit", cardBanks[i + 1])
                                    .put("singleLimit", cardBanks[i + 2]).put("isCommonUsed", "1".equals(cardBanks[i + 3])));
                        }
                    }
                }
                if (banks.length() > 0) {
                    bankInfo.put(new JSONObject().put("cardType", cardBanks[1]).put("bankList", banks));
                }
            }
            terms.put(new JSONObject().put("code", channel[0]).put("channelId", channel[1])
                    .put("channelName", OrderCommands.methodName(channel[0])).put("canChanged", "1")
                    .put("bankInfoList", bankInfo));
        }
        BigDecimal fee = premium.multiply(new BigDecimal("0.0038")).setScale(2, RoundingMode.HALF_UP);
        JSONObject info = new JSONObject().put("isExistsChannel", checked != null)
                .put("channelId", checked == null ? "" : checked[1]).put("userCostType", checked == null ? "1" : checked[2])
                .put("discountPremium", premium.toPlainString()).put("deliveryFreight", "1").put("orderDeliveryExpenses", "0.00")
                .put("isDisplayCost", true).put("isPayCost", false).put("userCost", fee.toPlainString())
                .put("paymentCost", fee.toPlainString()).put("totalCost", premium.toPlainString());
        return StandInServer.success(new JSONObject().put("STATUS", "success").put("MESSAGE", "")
                .put("checkedInfo", info).put("paymentTermsList", terms).put("payHistory", new JSONArray()));
    }

    /**
     * Payeco: "payment" takes the card holder's details and rings the holder's phone to pay
     * (respCode BW222222); "result" reports the order state, 02 once paid, else 01.
     */
    private JSONObject payeco(Msm request) throws Exception {
        String id = String.valueOf(request.param("bizTransactionId"));
        JSONObject result;
        // Unlike the real Payeco, which rings the holder's phone, this stub places no call. It
        // only answers BW222222, and the order stays at 01 until a test puts it into payecoPaid.
        if ("payment".equals(request.param("action"))) {
            result = new JSONObject().put("respCode", "BW222222").put("orderState", "01")
                    .put("message", "易联支付将致电 " + request.param("mobileNumber") + "，请按语音提示完成支付");
        } else if (payecoPaid.contains(id)) {
            server.part(OrderCommands.class).markPaid(id);
            result = new JSONObject().put("respCode", "0000").put("orderState", "02").put("message", "支付成功");
        } else {
            result = new JSONObject().put("respCode", "0000").put("orderState", "01").put("message", "易联支付未收到付款");
        }
        return StandInServer.success(new JSONObject().put("result", result));
    }

    private Map<String, String> signings(String eid) {
        Map<String, String> cards = bestPaySignings.get(eid);
        if (cards == null) {
            cards = new ConcurrentHashMap<>();
            bestPaySignings.put(eid, cards);
        }
        return cards;
    }

    private static JSONObject bestPay(JSONObject result) throws Exception {
        return StandInServer.success(new JSONObject().put("result", result));
    }

    /**
     * The BestPay request's cryptograph: URL-encoded DES of a JSON, keyed by the first 8 hex
     * characters of sha1(sha1(eid + "_" + bizTransactionId)), eid being the order's agent.
     */
    private static JSONObject cryptograph(Msm request, JSONObject order) throws Exception {
        String key = sha1(sha1(order.optString("uuid") + "_" + order.optString("bizTransactionNo"))).substring(0, 8);
        String text = URLDecoder.decode(request.param("cryptograph"), "UTF-8");
        return new JSONObject(des(false, text, key));
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The app's DES (com.altalix.secure.IosAndroidDESUtil): DES/CBC/PKCS5 with IV 1..8 and the
     * key's first 8 UTF-8 bytes; the cipher text travels as URL-encoded Base64.
     */
    static String des(boolean encrypt, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] keyBytes = new byte[8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        if (encrypt) {
            return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))), "UTF-8");
        }
        byte[] data = Base64.getMimeDecoder().decode(URLDecoder.decode(text, "UTF-8"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static JSONObject param(String name, String value) throws Exception {
        return new JSONObject().put("paramName", name).put("paramValue", value);
    }
}
