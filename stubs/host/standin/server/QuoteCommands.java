/*
 * Part of the back-end stand-in (see StandInServer): the insurers an agent may quote with
 * (PROVIDER/Search, Provider, Locations) and the writes of the quote wizard: MULTIQUOTES/Create
 * (ProcessType for the avoid-input mode) makes a multi-quote and one enquiry per chosen provider,
 * SupplierIdList changes the providers, and each step of the submit chain (Binding, InsureAddress,
 * InsureDate, insuredInfo, ContactsInfo, ownerInfo, RecentInsure, TaxPayer, InsureConfig,
 * vehicleInfo, Save) keeps what it is sent in the multi-quote's quoteInfo, in the shapes the app
 * reads back (QuoteStore; keys in RECORDS.md). Calc and the read side are FollowCommands'.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QuoteCommands implements StandInServer.Part {
    /** The insurers and their providers (insureWay human, net or phone); a provider serves the zones its areas prefix. */
    public final JSONArray insurers = new JSONArray();

    private QuoteStore store;

    public QuoteCommands() {
        try {
            insurer("333", "人保财险", provider("11", "human", "人保财险广州分公司", "", "4401001"),
                    provider("12", "net", "人保财险电子商务", "", "4401002"));
            insurer("334", "平安保险", provider("21", "human", "平安产险广州分公司", "", "4401001"),
                    provider("22", "phone", "平安电销", "", "4401003"));
            insurer("277", "太平洋保险", provider("31", "human", "太平洋产险广东分公司", "44", "4401001"));
            insurer("276", "华泰保险", provider("41", "net", "华泰财险网销", "44,11", "4401002"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void insurer(String id, String name, JSONObject... providers) throws Exception {
        insurers.put(new JSONObject().put("id", id).put("name", name).put("providers", new JSONArray(providers)));
    }

    private static JSONObject provider(String id, String way, String branch, String areas, String office) throws Exception {
        return new JSONObject().put("id", id).put("insureWay", way).put("insBranchName", branch)
                .put("effectiveTime", "30").put("productFeatures", branch + "车险")
                .put("productDescription", "交强险、商业险，" + ("human".equals(way) ? "营业部出单" : "线上出单"))
                .put("selfSelectLocation", "false").put("promotion", new JSONObject().put("forceQuote", "0"))
                .put("areas", areas)
                .put("offices", new JSONArray().put(new JSONObject().put("id", id + "01").put("comCode", office)
                        .put("name", branch + "营业部").put("address", "广州市天河区体育西路" + id + "号"))
                        .put(new JSONObject().put("id", id + "02").put("comCode", office)
                                .put("name", branch + "越秀营业部").put("address", "广州市越秀区东风中路" + id + "号")));
    }

    private static final String[] WRITES = {"SupplierIdList", "Binding", "InsureAddress", "InsureDate", "insuredInfo",
            "ContactsInfo", "ownerInfo", "RecentInsure", "TaxPayer", "InsureConfig", "vehicleInfo", "Save"};

    @Override
    public void register(StandInServer server) {
        store = server.part(QuoteStore.class);
        server.command("PROVIDER/Search", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return StandInServer.ok(new JSONObject().put("Provider", new JSONObject()
                        .put("result", search(String.valueOf(request.param("zone"))))));
            }
        });
        server.command("PROVIDER/Provider", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject provider = provider(request.param("providerId"));
                return StandInServer.ok(new JSONObject().put("ProviderInfo", new JSONObject().put("result",
                        provider == null ? new JSONObject() : provider)));
            }
        });
        server.command("PROVIDER/Locations", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONObject provider = provider(request.param("id"));
                return StandInServer.ok(new JSONObject().put("Result", provider == null
                        ? new JSONObject().put("errorCode", "404")
                        : new JSONObject().put("result", provider.getJSONArray("offices"))));
            }
        });
        StandInServer.Command command = new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    if (request.id.equals("Create") || request.id.equals("ProcessType")) {
                        return create(request);
                    }
                    JSONObject mq = store.multiQuotes.get(String.valueOf(request.param("multiQuoteId")));
                    if (mq == null) {
                        return StandInServer.businessError("404", "报价单不存在");
                    }
                    if ("true".equals(mq.optString("isLock"))) {
                        return StandInServer.businessError("403", "报价单审核中，不能修改");
                    }
                    return write(request, mq);
                }
            }
        };
        server.command("MULTIQUOTES/Create", command);
        server.command("MULTIQUOTES/ProcessType", command);
        for (String name : WRITES) {
            server.command("MULTIQUOTES/" + name, command);
        }
    }

    JSONArray search(String zone) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < insurers.length(); i++) {
            JSONObject insurer = insurers.getJSONObject(i);
            JSONArray providers = new JSONArray();
            JSONArray all = insurer.getJSONArray("providers");
            for (int j = 0; j < all.length(); j++) {
                if (serves(all.getJSONObject(j), zone)) {
                    providers.put(all.getJSONObject(j));
                }
            }
            if (providers.length() > 0) {
                result.put(new JSONObject(insurer.toString()).put("providers", providers));
            }
        }
        return result;
    }

    private static boolean serves(JSONObject provider, String zone) {
        String areas = provider.optString("areas");
        for (String area : areas.split(",")) {
            if (zone.startsWith(area)) {
                return true;
            }
        }
        return false;
    }

    /** A provider by id, with its insurer's id and name under insuranceId, insuranceName. */
    JSONObject provider(String id) throws Exception {
        for (int i = 0; i < insurers.length(); i++) {
            JSONArray providers = insurers.getJSONObject(i).getJSONArray("providers");
            for (int j = 0; j < providers.length(); j++) {
                if (providers.getJSONObject(j).getString("id").equals(id)) {
                    return new JSONObject(providers.getJSONObject(j).toString())
                            .put("insuranceId", insurers.getJSONObject(i).getString("id"))
                            .put("insuranceName", insurers.getJSONObject(i).getString("name"));
                }
            }
        }
        return null;
    }

    private JSONObject create(Msm r) throws Exception {
        boolean ocr = r.id.equals("ProcessType");
        JSONObject content = Msm.xml(r.param(ocr ? "content" : "MSM_PARAM"));
        List<String> ids = texts(CarCommands.section(content, "suplierIdList").opt("supplierId"));
        String refused = refused(ids);
        if (refused != null) {
            return StandInServer.businessError("500", refused);
        }
        String id = store.newId("MQ");
        JSONObject mq = new JSONObject().put("id", id).put("status", "Created").put("processType", ocr ? "OCR" : "Local")
                .put("isVerify", "false").put("isLock", "false").put("remark", "").put("quoteInfo", new JSONObject())
                .put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        suppliers(mq, ids);
        store.multiQuotes.put(id, mq);
        return StandInServer.ok(new JSONObject().put("MultiQuoteId", id));
    }

    private String refused(List<String> ids) throws Exception {
        if (ids.isEmpty()) {
            return "请选择保险公司";
        }
        for (String id : ids) {
            if (provider(id) == null) {
                return "供应商" + id + "不存在";
            }
        }
        return null;
    }

    /**
     * Keeps the enquiries of the providers still chosen and makes one for each new provider. A quote
     * with one insurer is quoted and insured in place (processType INSURE).
     */
    private void suppliers(JSONObject mq, List<String> ids) throws Exception {
        JSONArray old = mq.optJSONArray("enquiryIds");
        JSONArray enquiryIds = new JSONArray();
        for (String providerId : ids) {
            String kept = null;
            for (int i = 0; old != null && i < old.length(); i++) {
                if (providerId.equals(store.enquiries.get(old.getString(i)).optString("providerId"))) {
                    kept = old.getString(i);
                }
            }
            if (kept == null) {
                JSONObject provider = provider(providerId);
                kept = store.newId("E");
                store.enquiries.put(kept, new JSONObject().put("id", kept).put("multiQuoteId", mq.getString("id"))
                        .put("providerId", providerId).put("companyId", provider.getString("insuranceId"))
                        .put("companyName", provider.getString("insuranceName"))
                        .put("insureWay", provider.getString("insureWay")).put("currentState", "Created")
                        .put("lastState", "").put("couldInsure", "false").put("quoteInfo", new JSONObject())
                        .put("attrs", new JSONObject().put("row", new JSONArray())));
            }
            enquiryIds.put(kept);
        }
        mq.put("supplierIds", String.join(",", ids)).put("enquiryIds", enquiryIds);
        if (!"OCR".equals(mq.getString("processType"))) {
            mq.put("processType", ids.size() == 1 ? "INSURE" : "Local");
        }
    }

    /** One step of the submit chain: what it was sent goes into the multi-quote's quoteInfo. */
    private JSONObject write(Msm r, JSONObject mq) throws Exception {
        JSONObject info = part(mq, "quoteInfo");
        JSONObject vehicle = part(info, "vehicleInfo");
        JSONObject c = r.content();
        if (r.id.equals("SupplierIdList")) {
            List<String> ids = texts(CarCommands.section(c, "supplierIdList").opt("row"));
            String refused = refused(ids);
            if (refused != null) {
                return StandInServer.businessError("500", refused);
            }
            suppliers(mq, ids);
        } else if (r.id.equals("Binding")) {
            mq.put("accountId", r.param("accountId"));
        } else if (r.id.equals("Save")) {
            mq.put("saved", "true");
        } else if (c.has("insureAddress")) {
            JSONObject address = CarCommands.section(c, "insureAddress");
            if (address.optString("cityCode").length() == 0) {
                return StandInServer.businessError("500", "投保地区不能为空");
            }
            info.put("insureAddress", address);
        } else if (c.has("insureDate")) {
            merge(part(info, "insureConfig"), CarCommands.section(c, "insureDate"));
        } else if (c.has("insuredInfo")) {
            info.put("insuredPersonInfoList", new JSONObject().put("row", person(CarCommands.section(c, "insuredInfo"))));
        } else if (c.has("applicant")) {
            info.put("applicantInfo", person(CarCommands.section(c, "applicant")));
        } else if (c.has("contactsInfo")) {
            info.put("contactsInfo", person(CarCommands.section(c, "contactsInfo")));
        } else if (c.has("ownerInfo")) {
            vehicle.put("ownerInfo", person(CarCommands.section(c, "ownerInfo")));
        } else if (c.has("drivers")) {
            JSONArray drivers = new JSONArray();
            for (Object row : rows(CarCommands.section(c, "drivers").opt("row"))) {
                JSONObject d = (JSONObject) row;
                drivers.put(new JSONObject().put("personInfo", new JSONObject().put("personName", d.optString("name"))
                        .put("gender", d.optString("gender")).put("birthday", d.optString("birthday")))
                        .put("driverTypeCode", d.optString("driverTypeCode")).put("licenseNo", d.optString("licenseNo"))
                        .put("licensedDate", d.optString("licensedDate")));
            }
            info.put("driverInfoList", new JSONObject().put("row", drivers));
        } else if (c.has("recentInsure")) {
            info.put("recentInsure", c.get("recentInsure"));
        } else if (c.has("quoteItems")) {
            JSONArray attrs = new JSONArray();
            for (Object row : rows(part(info, "attrs").opt("row"))) {
                attrs.put(row);
            }
            for (Object row : rows(CarCommands.section(c, "quoteItems").opt("row"))) {
                JSONObject item = (JSONObject) row;
                for (int i = attrs.length() - 1; i >= 0; i--) {
                    if (attrs.getJSONObject(i).optString("key").equals(item.optString("key"))) {
                        attrs.remove(i);
                    }
                }
                attrs.put(item);
            }
            part(info, "attrs").put("row", attrs);
        } else if (c.has("taxPayer")) {
            JSONObject t = CarCommands.section(c, "taxPayer");
            vehicle.put("taxpayerInfo", new JSONObject().put("personInfo", new JSONObject().put("personName", t.optString("name")))
                    .put("taxPersonCert", t.optString("certNumber")).put("taxPersonCertType", t.optString("certType"))
                    .put("taxRegistNo", t.optString("taxRegistNo")));
        } else if (c.has("insureConfig")) {
            JSONObject sent = CarCommands.section(c, "insureConfig");
            JSONObject config = part(info, "insureConfig");
            config.put("insureItems", new JSONObject().put("row", new JSONArray(rows(
                    CarCommands.section(sent, "ensureItemList").opt("row")))));
            config.put("userRemark", CarCommands.section(CarCommands.section(sent, "remarks"), "remark").optString("value"));
        } else if (c.has("vehicleInfo")) {
            JSONObject sent = CarCommands.section(c, "vehicleInfo");
            merge(vehicle, sent);
            vehicle.put("vehicleModelInfo", model(sent));
        } else {
            return StandInServer.businessError("500", "提交的数据为空");
        }
        return StandInServer.success("true");
    }

    /** The model as the catalogue has it (when picked from it), with what the agent changed. */
    static JSONObject model(JSONObject sent) throws Exception {
        JSONObject data = CarCommands.model(sent.optString("modelId"));
        JSONObject model = new JSONObject().put("modelId", sent.optString("modelId"))
                .put("modelCode", sent.optString("modelCode")).put("modelName", sent.optString("licenseModelCode"));
        if (data != null) {
            model.put("modelName", data.getString("standardName")).put("brand", data.getString("brandName"))
                    .put("series", data.getString("familyName")).put("displacement", data.getString("displacement"))
                    .put("ratedPassengerCapacity", data.getString("seat")).put("replacementValue", data.getString("price"))
                    .put("analogyPrice", data.getString("analogyPrice"));
        }
        String[][] own = {{"ratedPassengerCapacity", "ratedPassengerCapacity"}, {"replacementValue", "replacementValue"}};
        for (String[] key : own) {
            if (sent.optString(key[0]).length() > 0) {
                model.put(key[1], sent.getString(key[0]));
            }
        }
        if (sent.optDouble("displacement", 0) > 0) {
            // the app sends litres (MultiQuoteRequest), the model keeps millilitres as the catalogue
            model.put("displacement", String.valueOf(Math.round(sent.optDouble("displacement") * 1000)));
        }
        return model.put("price", model.optString("replacementValue")).put("seat", model.optString("ratedPassengerCapacity"));
    }

    /** A person as sent ({personInfo{name, certificateType, certNumber, tel|mobile, ...}}) as the app reads one. */
    private static JSONObject person(JSONObject sent) throws Exception {
        JSONObject p = CarCommands.section(sent, "personInfo");
        JSONObject person = new JSONObject().put("personName", p.optString("name", p.optString("personName")))
                .put("credential", new JSONObject().put("certType", p.optString("certificateType"))
                        .put("certNumber", p.optString("certNumber")))
                .put("mobile", p.optString("mobile", p.optString("tel")));
        for (String key : new String[]{"gender", "nation", "address", "authority", "validStart", "validEnd", "scaned", "email"}) {
            if (p.has(key)) {
                person.put(key, p.get(key));
            }
        }
        return person;
    }

    private static JSONObject part(JSONObject parent, String name) throws Exception {
        if (parent.optJSONObject(name) == null) {
            parent.put(name, new JSONObject());
        }
        return parent.getJSONObject(name);
    }

    private static void merge(JSONObject into, JSONObject from) throws Exception {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    /** A repeated XML element as content() gives it: absent, one value or an array. */
    private static List<Object> rows(Object value) {
        List<Object> rows = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                rows.add(((JSONArray) value).opt(i));
            }
        } else if (value != null && !"".equals(value)) {
            rows.add(value);
        }
        return rows;
    }

    private static List<String> texts(Object value) {
        List<String> texts = new ArrayList<>();
        for (Object row : rows(value)) {
            texts.add(String.valueOf(row));
        }
        return texts;
    }
}
