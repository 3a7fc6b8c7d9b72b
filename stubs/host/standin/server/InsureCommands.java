/*
 * Part of the back-end stand-in (see StandInServer): the insure side's provider and enquiry
 * commands. PROVIDER/PaymentofDairlyInfo lists a provider's payment methods, delivery methods and
 * offices; QUOTE/BusinessOffice, DeliveryInfo and IntendToPay keep what they are sent on the
 * enquiry (the office also becomes the enquiry's issuing office, quoteInfo.agencyOrg);
 * QUOTE/Insure submits a quoted enquiry for underwriting (currentState "Verifying"), which the
 * insurer decides on the app's next read of the enquiry (underwrite: VerifySuccess and the order,
 * or VerifyError with the reason); once the order is paid it issues the policies (issue);
 * Enquiry/Attr keeps the agent's remarks on an enquiry sent back; DELIVERY/METHOD is each
 * agent's address book. Records in QuoteStore (keys in RECORDS.md).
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
    /**
     * What each insurer's underwriting (by providerId) requires uploaded for a submission: the
     * image type (the image key less its number, e.g. DRIVINGLICENSE) -> the document's name.
     */
    public final Map<String, Map<String, String>> requiredDocuments = new ConcurrentHashMap<>();

    /** Enquiries submitted by QUOTE/Insure that the insurer has not decided on yet. */
    private final java.util.Set<String> submitted = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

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
        enquiry.put("lastState", state).put("currentState", "Verifying").remove("insureResult");
        submitted.add(enquiry.getString("id"));
        return StandInServer.success("true");
    }

    /**
     * The insurer's underwriting of a submitted enquiry, on the app's next read of it: VerifyError
     * with the reason when a document it requires was not uploaded for the multi-quote
     * (CloudImageServer.albums), else VerifySuccess with the proposal numbers and the unpaid
     * order (orders[enquiryId]) of the price it is insured at (insureData.quoteResult).
     */
    void underwrite(JSONObject e) throws Exception {
        if (e == null || !"Verifying".equals(e.optString("currentState")) || !submitted.remove(e.optString("id"))) {
            return;
        }
        String id = e.getString("id");
        JSONObject album = server.part(CloudImageServer.class).albums.get(e.optString("multiQuoteId"));
        JSONArray images = rows(album == null ? null : album.opt("IMAGELIST"));
        java.util.Set<String> uploaded = new java.util.HashSet<>();
        for (int i = 0; i < images.length(); i++) {
            uploaded.add(images.getJSONObject(i).optString("KEY").replaceAll("\\d+$", ""));
        }
        String missing = null;
        Map<String, String> required = requiredDocuments.get(e.optString("providerId"));
        for (String type : required == null ? new java.util.HashSet<String>() : required.keySet()) {
            if (missing == null && !uploaded.contains(type)) {
                missing = required.get(type);
            }
        }
        JSONObject info = new JSONObject(e.optJSONObject("quoteInfo").toString()).put("deliveryInfo", e.optJSONObject("deliveryInfo"));
        JSONObject price = new JSONObject(e.getJSONObject("insureData").getJSONObject("quoteResult").toString()).put("quoteInfo", info);
        JSONObject result = new JSONObject().put("insureData", new JSONObject().put("quoteResult", price)
                .put("quoteInfo", info).put("intendToPay", e.optJSONObject("intendToPay")));
        e.put("insureResult", result).put("lastState", "Verifying");
        if (missing != null) {
            result.put("statusCode", "error").put("msg", "核保退回：缺少" + missing + "影像，请补充后重新提交");
            e.put("currentState", "VerifyError");
            return;
        }
        result.put("statusCode", "success").put("msg", "核保通过");
        boolean buss = number(price.optString("bussPrice")) > 0;
        boolean traffic = number(price.optString("trafficPrice")) > 0;
        if (buss) {
            result.put("businessInsPropNum", "TDAA" + id);
        }
        if (traffic) {
            result.put("trafficInsPropNum", "TDZA" + id);
        }
        e.put("currentState", "VerifySuccess");
        JSONObject config = info.optJSONObject("insureConfig");
        JSONObject vehicle = info.optJSONObject("vehicleInfo");
        JSONObject delivery = e.optJSONObject("deliveryInfo");
        JSONObject mq = store.multiQuotes.get(e.optString("multiQuoteId"));
        JSONArray items = new JSONArray().put(item("商业险", price.optString("bussPrice")))
                .put(item("交强险", price.optString("trafficPrice")));
        if (number(price.optString("taxPrice")) > 0) {
            items.put(item("车船税", price.optString("taxPrice")));
        }
        JSONObject order = new JSONObject().put("bizTransactionNo", id).put("uuid", mq == null ? "" : mq.optString("accountId"))
                .put("dateCreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                .put("companyCode", e.optString("companyId")).put("insuredName", person(info.opt("insuredPersonInfoList")))
                .put("carLicense", vehicle == null ? "" : vehicle.optString("plateNumber")).put("items", items)
                .put("paymentMethod", e.getJSONObject("intendToPay").optString("paymentMethod"))
                .put("paymentStatus", "NTP").put("orderStatus", "NEW")
                .put("delivery", new JSONObject().put("contactName", delivery.optString("personName"))
                        .put("detailAddress", delivery.optString("receiveAddress")).put("contactTelNumber", delivery.optString("receiveMobile"))
                        .put("postCode", delivery.optString("receivePostcode")).put("modeCode", delivery.optString("code")));
        if (buss && config != null && config.optString("businessInsEffectDate").length() >= 10) {
            order.put("businessInsEffectDate", config.getString("businessInsEffectDate"));
        }
        if (traffic && config != null && config.optString("trafficInsEffectDate").length() >= 10) {
            order.put("trafficInsEffectDate", config.getString("trafficInsEffectDate"));
        }
        store.orders.put(id, order);
    }

    /**
     * A paid order's enquiry, passed by underwriting: the insurer issues a policy for each kind of
     * cover it has (policies[..], commercial "02", compulsory "03"), the order's trade succeeds
     * and the enquiry is Finished.
     */
    void issue(JSONObject order) throws Exception {
        JSONObject e = store.enquiries.get(order.optString("bizTransactionNo"));
        if (e == null || !"VerifySuccess".equals(e.optString("currentState"))) {
            return;
        }
        JSONObject price = e.getJSONObject("insureResult").getJSONObject("insureData").getJSONObject("quoteResult");
        JSONObject config = price.getJSONObject("quoteInfo").optJSONObject("insureConfig");
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (String[] kind : new String[][]{{"02", "business", "bussPrice", "PDAA"}, {"03", "traffic", "trafficPrice", "PDZA"}}) {
            if (number(price.optString(kind[2])) > 0) {
                String id = store.newId("P");
                store.policies.put(id, new JSONObject().put("id", id).put("uuid", order.optString("uuid"))
                        .put("bizTransactionId", e.getString("id")).put("policyCode", kind[3] + id).put("insureType", kind[0])
                        .put("insuredName", order.optString("insuredName"))
                        .put("carInstance", new JSONObject().put("carLicense", order.optString("carLicense")))
                        .put("insCompanyId", e.optString("companyId"))
                        .put("effectDate", config == null ? now : config.optString(kind[1] + "InsEffectDate", now))
                        .put("expiryDate", config == null ? now : config.optString(kind[1] + "InsInvalidDate", now))
                        .put("dateCreated", now));
            }
        }
        order.put("orderStatus", "SCC");
        e.put("lastState", "VerifySuccess").put("currentState", "Finished");
    }

    private static JSONObject item(String name, String price) throws Exception {
        return new JSONObject().put("productName", name).put("productListPrice", number(price) > 0 ? price : "0.00");
    }

    /** The name of the (first) person of a person list. */
    private static String person(Object list) {
        JSONArray people = rows(list instanceof JSONObject ? ((JSONObject) list).opt("row") : null);
        return people.length() == 0 ? "" : people.optJSONObject(0).optString("personName");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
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
