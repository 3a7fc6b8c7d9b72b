/*
 * Part of the back-end stand-in (see StandInServer): the insure side's provider and enquiry
 * commands. PROVIDER/PaymentofDairlyInfo lists a provider's payment methods, delivery methods and
 * offices; QUOTE/BusinessOffice, DeliveryInfo and IntendToPay keep what they are sent on the
 * enquiry (the office also becomes the enquiry's issuing office, quoteInfo.agencyOrg);
 * QUOTE/Insure submits a quoted enquiry for underwriting (currentState "Verifying");
 * Enquiry/Attr keeps the agent's remarks on an enquiry sent back; DELIVERY/METHOD is each
 * agent's address book. Records in QuoteStore (keys in the team's store.md).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InsureCommands implements StandInServer.Part {
    /** The delivery methods a provider offers: code, name, description, freight. */
    static final String[][] DELIVERY = {
            {"SelfTake", "网点自取", "到出单网点领取保单", "0"}, {"Express", "快递", "保单快递到付", "10"}};

    /** Each agent's delivery addresses (DELIVERY/METHOD), by agent eid (uuid). */
    public final Map<String, JSONArray> addresses = new ConcurrentHashMap<>();

    private StandInServer server;
    private QuoteStore store;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.part(QuoteStore.class);
        server.command("PROVIDER/PaymentofDairlyInfo", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return paymentOfDairlyInfo(request.param("id"));
            }
        });
        StandInServer.Command keep = new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    return keep(request);
                }
            }
        };
        server.command("QUOTE/BusinessOffice", keep);
        server.command("QUOTE/DeliveryInfo", keep);
        server.command("QUOTE/IntendToPay", keep);
        server.command("QUOTE/Insure", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    return insure(store.enquiries.get(String.valueOf(request.param("enquiryId"))));
                }
            }
        });
        server.command("Enquiry/Attr", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    return enquiryAttr(request);
                }
            }
        });
        server.command("DELIVERY/METHOD", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (addresses) {
                    return addressBook(request);
                }
            }
        });
    }

    private JSONObject paymentOfDairlyInfo(String providerId) throws Exception {
        JSONObject provider = server.part(QuoteCommands.class).provider(providerId);
        if (provider == null) {
            return StandInServer.error(404, "供应商不存在");
        }
        JSONArray payments = new JSONArray();
        for (String[] method : OrderCommands.METHODS) {
            boolean offline = method[0].equals("DoorCollection") || method[0].equals("CounterPos") || method[0].equals("Transfer");
            payments.put(new JSONObject().put("code", method[0]).put("name", method[1]).put("desc", "")
                    .put("canChanged", "true").put("isPayOffline", String.valueOf(offline)).put("autoGetPaymentResult", "true")
                    .put("payTarget", new JSONObject().put("code", providerId).put("name", provider.getString("insBranchName")))
                    .put("payee", new JSONObject().put("code", providerId).put("name", provider.getString("insBranchName"))
                            .put("merchantId", "M" + providerId))
                    .put("serviceProvider", new JSONObject().put("code", method[0]).put("name", method[1])));
        }
        JSONArray deliveries = new JSONArray();
        for (int i = 0; i < DELIVERY.length; i++) {
            deliveries.put(new JSONObject().put("code", DELIVERY[i][0]).put("name", DELIVERY[i][1]).put("desc", DELIVERY[i][2])
                    .put("deliveryFreight", DELIVERY[i][3]).put("deliveryCost", DELIVERY[i][3]).put("defaultMethod", i == 0 ? 1 : 0));
        }
        return StandInServer.ok(new JSONObject().put("PaymentofDairlyInfo", new JSONObject().put("result", new JSONObject()
                .put("paymentMethodList", payments).put("deliveryMethodList", deliveries)
                .put("organizationalUnitList", provider.getJSONArray("offices")))));
    }

    /** The enquiry keeps the section as sent: businessOffice, deliveryInfo or intendToPay. */
    private JSONObject keep(Msm request) throws Exception {
        JSONObject enquiry = store.enquiries.get(String.valueOf(request.param("enquiryId")));
        String section = request.id.equals("BusinessOffice") ? "businessOffice"
                : request.id.equals("DeliveryInfo") ? "deliveryInfo" : "intendToPay";
        JSONObject sent = request.content().optJSONObject(section);
        if (enquiry == null || sent == null) {
            return request.id.equals("BusinessOffice") ? StandInServer.ok(new JSONObject().put("Result", "false"))
                    : StandInServer.businessError("500", enquiry == null ? "报价不存在" : "提交的数据为空");
        }
        enquiry.put(section, sent);
        if (section.equals("businessOffice")) {
            issuingOffice(server, enquiry);
        }
        return request.id.equals("BusinessOffice") ? StandInServer.ok(new JSONObject().put("Result", "true"))
                : StandInServer.success("true");
    }

    /**
     * The enquiry's issuing office as the app reads it (quoteInfo.agencyOrg, the office at node
     * level 5): the one QUOTE/BusinessOffice chose, else the provider's first office. The row is a
     * list: the app turns no single row into one here.
     */
    static void issuingOffice(StandInServer server, JSONObject enquiry) throws Exception {
        JSONObject office = enquiry.optJSONObject("businessOffice");
        if (office == null) {
            JSONObject provider = server.part(QuoteCommands.class).provider(enquiry.optString("providerId"));
            if (provider == null) {
                return;
            }
            office = provider.getJSONArray("offices").getJSONObject(0);
        }
        JSONObject info = enquiry.optJSONObject("quoteInfo");
        if (info == null) {
            info = new JSONObject();
            enquiry.put("quoteInfo", info);
        }
        info.put("agencyOrg", new JSONObject().put("comCode", office.optString("comCode", office.optString("id")))
                .put("businessOffice", new JSONObject().put("row", new JSONArray().put(new JSONObject().put("id", office.optString("id"))
                        .put("name", office.optString("name")).put("shortName", office.optString("name"))
                        .put("address", office.optString("address")).put("nodeLevel", "5")))));
    }

    /**
     * QUOTE/Insure: a quoted enquiry with its persons, delivery and payment goes to underwriting.
     * An enquiry sent back by underwriting (VerifyError) may be submitted again.
     */
    private JSONObject insure(JSONObject enquiry) throws Exception {
        if (enquiry == null) {
            return StandInServer.businessError("404", "报价不存在");
        }
        String state = enquiry.optString("currentState");
        boolean quoted = "true".equals(enquiry.optString("couldInsure"))
                && (state.equals("QuoteSuccess") || state.equals("CalcSuccess") || state.equals("Insurable"));
        if (!quoted && !state.equals("VerifyError")) {
            return StandInServer.businessError("500", "该报价当前不能投保");
        }
        JSONObject info = enquiry.optJSONObject("quoteInfo");
        String missing = !named(info, "insuredPersonInfoList", "row") ? "被保险人"
                : !named(info, "applicantInfo", null) ? "投保人"
                : enquiry.optJSONObject("deliveryInfo") == null ? "配送信息"
                : enquiry.optJSONObject("intendToPay") == null ? "支付方式" : null;
        if (missing != null) {
            return StandInServer.businessError("500", "请补充" + missing + "后再投保");
        }
        enquiry.put("lastState", state).put("currentState", "Verifying");
        return StandInServer.success("true");
    }

    /** Whether quoteInfo holds a person with a name under key (and row). */
    private static boolean named(JSONObject info, String key, String row) {
        JSONObject person = info == null ? null : info.optJSONObject(key);
        if (person != null && row != null) {
            person = person.optJSONObject(row);
        }
        return person != null && person.optString("personName").length() > 0;
    }

    /** Enquiry/Attr: content vehicleEnquiryAttrs.row {key, value}, kept in the enquiry's attrs. */
    private JSONObject enquiryAttr(Msm request) throws Exception {
        JSONObject enquiry = store.enquiries.get(String.valueOf(request.param("enquiryId")));
        JSONObject sent = request.content().optJSONObject("vehicleEnquiryAttrs");
        if (enquiry == null || sent == null) {
            return StandInServer.success(enquiry == null ? "报价不存在" : "提交的数据为空");
        }
        JSONArray sentRows = rows(sent.opt("row"));
        JSONObject attrs = enquiry.optJSONObject("attrs");
        if (attrs == null) {
            attrs = new JSONObject();
            enquiry.put("attrs", attrs);
        }
        JSONArray kept = rows(attrs.opt("row"));
        attrs.put("row", kept);
        for (int i = 0; i < sentRows.length(); i++) {
            JSONObject row = sentRows.getJSONObject(i);
            JSONObject old = null;
            for (int j = 0; j < kept.length(); j++) {
                if (kept.getJSONObject(j).optString("key").equals(row.optString("key"))) {
                    old = kept.getJSONObject(j);
                }
            }
            if (old == null) {
                kept.put(new JSONObject().put("key", row.optString("key")).put("value", row.optString("value")));
            } else {
                old.put("value", row.optString("value"));
            }
        }
        return StandInServer.success("true");
    }

    /**
     * DELIVERY/METHOD: method list, add, modify or remove on the agent's (uuid) address book;
     * param is the address as JSON (id, provinceId, cityId, zoneId, address, contactName,
     * contactTel, postCode). Answers Success{resp_code, addresses}.
     */
    private JSONObject addressBook(Msm request) throws Exception {
        String uuid = String.valueOf(request.param("uuid"));
        String method = String.valueOf(request.param("method"));
        JSONArray book = addresses.get(uuid);
        if (book == null) {
            book = new JSONArray();
            addresses.put(uuid, book);
        }
        String param = request.param("param");
        JSONObject sent = param == null || param.trim().isEmpty() ? new JSONObject() : new JSONObject(param);
        int index = -1;
        for (int i = 0; i < book.length(); i++) {
            if (book.getJSONObject(i).optLong("id") == sent.optLong("id", -1)) {
                index = i;
            }
        }
        if (method.equals("add")) {
            if (sent.optString("address").isEmpty() || sent.optString("contactName").isEmpty()) {
                return StandInServer.success(new JSONObject().put("resp_code", "0001").put("Text", "地址或收件人为空"));
            }
            book.put(sent.put("id", Long.parseLong(store.newId(""))));
        } else if (method.equals("modify") || method.equals("remove")) {
            if (index < 0) {
                return StandInServer.success(new JSONObject().put("resp_code", "0002").put("Text", "地址不存在"));
            }
            if (method.equals("modify")) {
                book.put(index, sent);
            } else {
                book.remove(index);
            }
        } else if (!method.equals("list")) {
            return StandInServer.error(404, "no such method: " + method);
        }
        return StandInServer.success(new JSONObject().put("resp_code", "0000").put("addresses", new JSONArray(book.toString())));
    }

    /** A list the XML gave as one object, many, or none. */
    private static JSONArray rows(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        if (value instanceof JSONObject) {
            array.put(value);
        }
        return array;
    }
}
