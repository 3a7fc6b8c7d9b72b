/*
 * Part of the back-end stand-in (see StandInServer): the agent's business lists and orders.
 * MULTIQUOTES/Search over QuoteStore.multiQuotes (with the enquiries they name),
 * ORDER/Search, Order, CANCEL, ListPayment, ModifyPayment, PaymentService and the payment
 * callbacks over QuoteStore.orders, and QUOTE/ModifyDeliveryInfo of an order. Record keys:
 * RECORDS.md. An order is kept flat and answered in the orderdetail shape.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderCommands implements StandInServer.Part {
    /** The payment methods an order may use: code, name. */
    static final String[][] METHODS = {
            {"Mobile99bill", "移动快刷"}, {"MobileAlipay", "移动支付宝"}, {"Payeco", "无卡支付"},
            {"Bestpay", "翼支付"}, {"PinganEpay", "平安支付"}, {"OnlinePay", "在线支付"},
            {"DoorCollection", "上门收款"}, {"CounterPos", "柜台Pos刷卡"}, {"Transfer", "转账"}};

    private StandInServer server;
    private QuoteStore store;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.part(QuoteStore.class);
        server.command("MULTIQUOTES/Search", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    return searchQuotes(request);
                }
            }
        });
        server.command("ORDER/Search", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return searchOrders(request);
            }
        });
        server.command("ORDER/Order", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject data = new JSONObject();
                JSONObject order = store.orders.get(String.valueOf(request.param("bizTransactionId")));
                if (order != null) {
                    data.put("orderList", new JSONObject().put("orderdetail", detail(order)));
                }
                return StandInServer.ok(new JSONObject().put("reponseData", data));
            }
        });
        server.command("ORDER/CANCEL", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("id")));
                if (order == null) {
                    return answer("0001", "订单不存在");
                }
                if ("PAI".equals(order.optString("paymentStatus"))) {
                    return answer("0002", "订单已支付成功，无法取消");
                }
                order.put("orderStatus", "FLR").put("paymentStatus", "FLR");
                return answer("0000", "订单已取消");
            }
        });
        server.command("ORDER/ListPayment", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("bizTransactionId")));
                String canChange = order != null && unpaid(order) ? "1" : "0";
                JSONArray methods = new JSONArray();
                for (String[] method : METHODS) {
                    methods.put(new JSONObject().put("code", method[0]).put("name", method[1])
                            .put("canChanged", canChange));
                }
                return StandInServer.ok(new JSONObject().put("paymentList", new JSONObject().put("result",
                        new JSONObject().put("paymentList", new JSONObject().put("paymentMethod", methods)))));
            }
        });
        server.command("ORDER/ModifyPayment", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("bizTransactionId")));
                String code = request.param("paymentMethodCode");
                boolean done = order != null && unpaid(order) && methodName(code) != null;
                if (done) {
                    order.put("paymentMethod", code);
                }
                return StandInServer.ok(new JSONObject().put("paymentList",
                        new JSONObject().put("result", String.valueOf(done))));
            }
        });
        server.command("ORDER/PaymentService", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return paymentService(request.param("bizTransactionId"), request.param("payMethod"));
            }
        });
        server.command("ORDER/ClientCallbackResult", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                markPaid(request.param("bizTransactionId"));
                return StandInServer.success("true");
            }
        });
        server.command("ORDER/AlipayClientCallback", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                if ("true".equals(request.param("success"))) {
                    markPaid(request.param("out_trade_no"));
                }
                String id = request.param("EnquiryId") != null ? request.param("EnquiryId") : request.param("out_trade_no");
                JSONObject order = id == null ? null : store.orders.get(id);
                return StandInServer.success(String.valueOf(order != null && !unpaid(order)));
            }
        });
        server.command("QUOTE/ModifyDeliveryInfo", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject order = store.orders.get(String.valueOf(request.param("enquiryId")));
                JSONObject info = request.content().optJSONObject("deliveryInfo");
                if (order == null || info == null) {
                    return StandInServer.success("配送信息不完整");
                }
                JSONObject delivery = order.optJSONObject("delivery");
                if (delivery == null) {
                    delivery = new JSONObject();
                    order.put("delivery", delivery);
                }
                delivery.put("contactName", info.optString("personName")).put("detailAddress", info.optString("receiveAddress"))
                        .put("contactTelNumber", info.optString("receiveMobile")).put("postCode", info.optString("receivePostcode"))
                        .put("modeCode", info.optString("code"));
                return StandInServer.success("true");
            }
        });
    }

    private static JSONObject answer(String code, String tip) throws Exception {
        return StandInServer.success(new JSONObject().put("response", code).put("tipMessage", tip));
    }

    static String methodName(String code) {
        for (String[] method : METHODS) {
            if (method[0].equals(code)) {
                return method[1];
            }
        }
        return null;
    }

    static boolean unpaid(JSONObject order) {
        return "NTP".equals(order.optString("paymentStatus")) && !"FLR".equals(order.optString("orderStatus"));
    }

    /** The order's premium: the sum of its items' list prices. */
    static BigDecimal total(JSONObject order) {
        BigDecimal total = BigDecimal.ZERO;
        JSONArray items = order.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            total = total.add(new BigDecimal(items.optJSONObject(i).optString("productListPrice", "0")));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /** What the billing side reports paid: the order's payment status becomes PAI. */
    void markPaid(String bizTransactionId) throws Exception {
        JSONObject order = bizTransactionId == null ? null : store.orders.get(bizTransactionId);
        if (order != null && unpaid(order)) {
            order.put("paymentStatus", "PAI");
            server.part(InsureCommands.class).issue(order);
        }
    }

    private JSONObject searchQuotes(Msm request) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject quote : store.multiQuotes.values()) {
            JSONObject row = quoteRow(quote);
            if (quote.optBoolean("deleted")
                    || !matches(request.param("multiQuoteId"), quote.optString("id"), true)
                    || !matches(request.param("licensePlate"), row.optString("licensePlate"), false)
                    || !matches(request.param("insuredName"), row.optString("insuredName"), false)
                    || !matches(request.param("status"), quote.optString("status"), true)
                    || !inDates(quote.optString("dateCreated"), request.param("dateCreatedStart"), request.param("dateCreatedTo"))) {
                continue;
            }
            found.add(row);
        }
        int offset = number(request.param("offset"), 0);
        int max = number(request.param("max"), found.size());
        JSONObject list = new JSONObject().put("max", max).put("offset", String.valueOf(offset))
                .put("multiQuoteInstanceTotal", found.size())
                .put("multiQuoteInstance", new JSONArray(page(found, offset, max)));
        return StandInServer.success(new JSONObject().put("multiQuoteInstanceList", list));
    }

    /** A multi-quote as the quote list shows it, with one instance per insurer's enquiry. */
    private JSONObject quoteRow(JSONObject quote) throws Exception {
        JSONObject info = quote.optJSONObject("quoteInfo");
        JSONObject vehicle = info == null ? null : info.optJSONObject("vehicleInfo");
        JSONObject owner = vehicle == null ? null : vehicle.optJSONObject("ownerInfo");
        JSONObject insured = info == null ? null : info.optJSONObject("insuredPersonInfoList");
        Object insuredRow = insured == null ? null : insured.opt("row");
        if (insuredRow instanceof JSONArray) {
            insuredRow = ((JSONArray) insuredRow).opt(0);
        }
        JSONObject row = new JSONObject().put("multiQuoteId", quote.optString("id"))
                .put("status", quote.optString("status"))
                .put("licensePlate", vehicle == null ? "" : vehicle.optString("plateNumber"))
                .put("ownerName", owner == null ? "" : owner.optString("personName"))
                .put("insuredName", insuredRow instanceof JSONObject ? ((JSONObject) insuredRow).optString("personName") : "");
        if (quote.has("dateCreated")) {
            row.put("dateCreated", quote.getString("dateCreated")).put("lastUpdated", quote.getString("dateCreated"));
        }
        JSONArray enquiries = new JSONArray();
        JSONArray ids = quote.optJSONArray("enquiryIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject enquiry = store.enquiries.get(ids.optString(i));
            if (enquiry == null) {
                continue;
            }
            server.part(InsureCommands.class).underwrite(enquiry);
            JSONObject instance = new JSONObject().put("currentState", enquiry.optString("currentState"))
                    .put("company", new JSONObject().put("shortName", enquiry.optString("companyName")));
            for (String key : new String[]{"insureWay", "quoteResult", "calcResult", "insureResult", "attrs"}) {
                if (enquiry.has(key)) {
                    instance.put(key, enquiry.get(key));
                }
            }
            enquiries.put(instance);
        }
        return row.put("vehicleEnquiryInstance", enquiries);
    }

    private JSONObject searchOrders(Msm request) throws Exception {
        String status = request.param("orderStatus");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : store.orders.values()) {
            boolean statusMatches = status == null
                    || ("NTP".equals(status) ? unpaid(order)
                    : "PAI".equals(status) ? "PAI".equals(order.optString("paymentStatus"))
                    : status.equals(order.optString("orderStatus")));
            if (statusMatches && inDates(order.optString("dateCreated"), request.param("startDate"), request.param("endDate"))) {
                found.add(order);
            }
        }
        int offset = number(request.param("offset"), 0);
        int max = number(request.param("max"), found.size());
        JSONArray rows = new JSONArray();
        for (JSONObject order : page(found, offset, max)) {
            rows.put(detail(order));
        }
        JSONObject list = new JSONObject().put("totalOrderNum", found.size()).put("orderdetail", rows);
        return StandInServer.ok(new JSONObject().put("reponseData", new JSONObject().put("orderList", list)));
    }

    /** An order in the orderdetail shape the lists and the detail screen read. */
    JSONObject detail(JSONObject order) throws Exception {
        String paymentStatus = order.optString("paymentStatus");
        String orderStatus = order.optString("orderStatus");
        String total = total(order).toPlainString();
        JSONObject detail = new JSONObject().put("bizTransactionNo", order.optString("bizTransactionNo"))
                .put("totalProductListPrice", total).put("totalPaymentAmount", total)
                .put("paymentStatus", status(paymentStatus, "PAI".equals(paymentStatus) ? "已支付"
                        : "FLR".equals(paymentStatus) ? "已取消" : "未支付"))
                .put("orderStatus", status(orderStatus, "FLR".equals(orderStatus) ? "已取消"
                        : "SCC".equals(orderStatus) ? "交易成功" : "处理中"))
                .put("taskStatus", status("PAI".equals(paymentStatus) ? "UND" : "NEW",
                        "PAI".equals(paymentStatus) ? "待承保" : "待支付"))
                .put("deliveryStatus", status("NDL", "未配送"))
                .put("dateCreated", new JSONObject().put("content", order.optString("dateCreated")));

        JSONArray carInfo = new JSONArray()
                .put(pair("insuredName", order.optString("insuredName")))
                .put(pair("carLicense", order.optString("carLicense")));
        JSONArray entries = new JSONArray();
        JSONArray items = order.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            entries.put(new JSONObject().put("orderItemInfo", new JSONObject()
                    .put("productName", item.optString("productName"))
                    .put("productListPrice", item.optString("productListPrice"))
                    .put("companyCode", order.optString("companyCode"))
                    .put("additionalInfo", new JSONObject().put("entry", carInfo))));
        }
        detail.put("orderItemList", new JSONObject().put("entry", entries));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray dates = new JSONArray();
        for (String[] kind : new String[][]{{"Business", "商业险"}, {"Traffic", "交强险"}}) {
            String effect = order.optString(kind[0].toLowerCase() + "InsEffectDate");
            if (effect.length() > 0) {
                dates.put(pair("insure" + kind[0] + "Name", kind[1]))
                        .put(pair(kind[0].toLowerCase() + "InsEffectDate", effect))
                        .put(pair("outLast" + kind[0] + "EffectDate", effect.substring(0, 10).compareTo(today) < 0 ? "1" : "0"));
            }
        }
        detail.put("additionalInfo", new JSONObject().put("entry", dates));

        String method = order.optString("paymentMethod");
        detail.put("paymentInfoList", new JSONObject().put("entry", new JSONObject().put("paymentInfo", new JSONObject()
                .put("paymentMethod", new JSONObject().put("code", method).put("name", String.valueOf(methodName(method))))
                .put("enableChanged", unpaid(order) ? "1" : "0"))));

        JSONObject delivery = order.optJSONObject("delivery");
        if (delivery != null) {
            detail.put("deliveryInfoList", new JSONObject().put("entry", new JSONObject().put("deliveryInfo", new JSONObject()
                    .put("detailAddress", delivery.optString("detailAddress")).put("postCode", delivery.optString("postCode"))
                    .put("contactName", delivery.optString("contactName"))
                    .put("contactTelNumber", delivery.optString("contactTelNumber"))
                    .put("deliveryMode", new JSONObject().put("code", delivery.optString("modeCode", "express"))
                            .put("name", "self".equals(delivery.optString("modeCode")) ? "自取" : "快递")))));
        }
        return detail;
    }

    private static JSONObject status(String code, String name) throws Exception {
        return new JSONObject().put("code", code).put("name", name);
    }

    /** One entry of a map as the XML-turned-JSON answers it: {"string": [name, value]}. */
    private static JSONObject pair(String name, String value) throws Exception {
        return new JSONObject().put("string", new JSONArray().put(name).put(value));
    }

    /** Body.paymentList.paymentList: what the channel's pay SDK or screen is handed. */
    private JSONObject paymentService(String bizTransactionId, String method) throws Exception {
        JSONObject order = bizTransactionId == null ? null : store.orders.get(bizTransactionId);
        if (order == null) {
            return StandInServer.error(404, "订单不存在");
        }
        String amount = total(order).toPlainString();
        JSONArray params = new JSONArray();
        if (!unpaid(order)) {
            params.put(param("paymentFlag", "false")).put(param("message", "该订单已支付或已取消，不能再支付"));
        } else {
            params.put(param("paymentFlag", "true"));
        }
        if ("Mobile99bill".equals(method)) {
            params.put(param("price", amount)).put(param("goodsOrderID", bizTransactionId))
                    .put(param("goodsOrderDescription", "车险保费 " + order.optString("carLicense")))
                    .put(param("balanceAccountID", "812000000001")).put(param("balanceAccountName", "保险代理结算户"));
        } else if ("MobileAlipay".equals(method)) {
            params.put(param("orderInfoContent", "partner=\"2088000000000001\"&seller=\"pay@agency.example\"&out_trade_no=\""
                    + bizTransactionId + "\"&subject=\"车险保费\"&total_fee=\"" + amount + "\""))
                    .put(param("seller", "pay@agency.example")).put(param("total_fee", amount));
        } else if ("Payeco".equals(method) || "Bestpay".equals(method)) {
            params.put(param("paymentAmount", amount)).put(param("idCardName", order.optString("insuredName")))
                    .put(param("userName", order.optString("insuredName")));
            if ("Bestpay".equals(method)) {
                params.put(param("hasAccessedCode", String.valueOf(server.part(PayCommands.class)
                        .hasPayPassword(order.optString("uuid")))));
            }
        } else if ("PinganEpay".equals(method)) {
            params.put(param("pinganPaymentInterface", server.url("/pinganpay/pay?bizTransactionId=" + bizTransactionId)));
        }
        JSONObject payment = new JSONObject().put("paymentMethod", new JSONObject().put("code", method)).put("param", params);
        return StandInServer.ok(new JSONObject().put("paymentList", new JSONObject().put("paymentList",
                new JSONObject().put("bizTransactionId", bizTransactionId).put("payment", payment))));
    }

    private static JSONObject param(String name, String value) throws Exception {
        return new JSONObject().put("paramName", name).put("paramValue", value);
    }

    /** An empty filter matches all; else the value equals it (exact) or holds it. */
    private static boolean matches(String filter, String value, boolean exact) {
        return filter == null || filter.isEmpty() || (exact ? value.equals(filter) : value.contains(filter));
    }

    /** A yyyy-MM-dd... date within [start, end] by day; an unset bound is open, a record without a date passes. */
    private static boolean inDates(String date, String start, String end) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return day.isEmpty() || (start == null || start.isEmpty() || day.compareTo(start) >= 0)
                && (end == null || end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** Newest first (by dateCreated, then id), the page [offset, offset + max). */
    private static List<JSONObject> page(List<JSONObject> rows, int offset, int max) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return key(b).compareTo(key(a));
            }

            private String key(JSONObject row) {
                JSONObject date = row.optJSONObject("dateCreated");
                return (date != null ? date.optString("content") : row.optString("dateCreated"))
                        + row.optString("multiQuoteId") + row.optString("bizTransactionNo");
            }
        });
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + max, rows.size()));
    }
}
