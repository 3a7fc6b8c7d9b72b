/*
 * Part of the back-end stand-in (see StandInServer): the form server (server code "API",
 * form_api_server, "/form/") that drives quick renewal. createSession opens a session for the
 * chosen insurer on the agent's last stored vehicle (the latest multi-quote in QuoteStore that has
 * one) and makes the renewal's multi-quote and enquiry; the session's form is built from that
 * insurer and vehicle; changList checks the answers against the form's own rules and keeps them
 * (in the session and in the multi-quote's quoteInfo); audit submits the renewal to the first
 * review and pricing that MULTIQUOTES/Calc runs (FollowCommands).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormServer implements StandInServer.Part {
    /** Sessions by sessionId (the renewal's enquiryId): {sessionId, providerId, agent, multiQuoteId, version, answers{code:value}}. */
    public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    private static final Pattern PATH = Pattern.compile(
            "/form/api/bizType/[^/]+/(?:provider/([^/]+)/account/([^/]+)|bizSession/([^/]+)/(form|changList|audit))/?");
    private static final String POLICY_NO = "^[0-9A-Z]{10,25}$";

    /** The form's items: code, type, name, quoteInfo path, required, form tags, validation {type, matcher or basedCode, message}. */
    private static final String[][] ITEMS = {
            {"car.specific.license", "text", "车牌号码", "vehicleInfo/plateNumber", "true", "both vehicleCompulsoryIns commercialIns"},
            {"car.specific.vin", "text", "车架号", "vehicleInfo/vin", "true", "both vehicleCompulsoryIns commercialIns",
                    "format", "^[A-HJ-NPR-Z0-9]{17}$", "车架号应为17位字母或数字"},
            {"car.specific.engineNum", "text", "发动机号", "vehicleInfo/engineNo", "true", "both vehicleCompulsoryIns commercialIns"},
            {"car.owner.name", "text", "车主姓名", "vehicleInfo/ownerInfo/personName", "true", "both vehicleCompulsoryIns commercialIns"},
            {"car.owner.certificate", "select", "车主证件类型", "vehicleInfo/ownerInfo/credential/certType", "true", "both vehicleCompulsoryIns commercialIns"},
            {"car.owner.IDNumber", "text", "车主证件号码", "vehicleInfo/ownerInfo/credential/certNumber", "true", "both vehicleCompulsoryIns commercialIns",
                    "identify", "car.owner.certificate", "车主证件号码不正确"},
            {"insured.name", "text", "被保险人", "insuredPersonInfoList/row/personName", "true", "both vehicleCompulsoryIns commercialIns"},
            {"insured.certificate", "select", "被保险人证件类型", "insuredPersonInfoList/row/credential/certType", "true", "both vehicleCompulsoryIns commercialIns"},
            {"insured.IDNumber", "text", "被保险人证件号码", "insuredPersonInfoList/row/credential/certNumber", "true", "both vehicleCompulsoryIns commercialIns",
                    "identify", "insured.certificate", "被保险人证件号码不正确"},
            {"application.lastComulsoryPoliceyNum", "text", "上年交强险保单号", "insureConfig/lastComulsoryPoliceyNum", "false", "both vehicleCompulsoryIns",
                    "format", POLICY_NO, "上年交强险保单号格式不正确"},
            {"application.lastCommercialPoliceyNum", "text", "上年商业险保单号", "insureConfig/lastCommercialPoliceyNum", "false", "both commercialIns",
                    "format", POLICY_NO, "上年商业险保单号格式不正确"},
    };
    private static final String[] FORM_TAGS = {"both", "vehicleCompulsoryIns", "commercialIns"};
    private static final String[] FORM_NAMES = {"续保信息(交强险+商业险)", "续保信息(交强险)", "续保信息(商业险)"};

    private StandInServer server;
    private QuoteStore store;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.part(QuoteStore.class);
        server.route("/form/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                synchronized (store) {
                    exchange.sendJson(answer(exchange));
                }
            }
        });
    }

    private JSONObject answer(StandInServer.Exchange exchange) throws Exception {
        Matcher path = PATH.matcher(exchange.path());
        if (!path.matches()) {
            return refused("no such path: " + exchange.path());
        }
        if (path.group(1) != null) {
            return createSession(path.group(1), path.group(2));
        }
        JSONObject session = sessions.get(path.group(3));
        if (session == null) {
            return refused("续保会话不存在");
        } else if ("form".equals(path.group(4))) {
            return container(session);
        } else if ("changList".equals(path.group(4))) {
            return changList(session, new JSONObject(exchange.form().get("changList")));
        }
        return audit(session);
    }

    private JSONObject createSession(String providerId, String agent) throws Exception {
        JSONObject provider = server.part(QuoteCommands.class).provider(providerId);
        JSONObject last = lastQuoteInfo();
        if (provider == null) {
            return refused("供应商" + providerId + "不存在");
        } else if (last == null) {
            return refused("没有找到可续保的车辆");
        }
        String sessionId = store.newId("E");
        String multiQuoteId = store.newId("MQ");
        JSONObject quoteInfo = new JSONObject();
        for (String[] item : ITEMS) {
            put(quoteInfo, item[3], get(last, item[3]));
        }
        store.multiQuotes.put(multiQuoteId, new JSONObject().put("id", multiQuoteId).put("status", "Created")
                .put("processType", "Local").put("isVerify", "false").put("isLock", "false").put("remark", "")
                .put("supplierIds", providerId).put("enquiryIds", new JSONArray().put(sessionId)).put("accountId", agent)
                .put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("quoteInfo", quoteInfo));
        store.enquiries.put(sessionId, new JSONObject().put("id", sessionId).put("multiQuoteId", multiQuoteId)
                .put("providerId", providerId).put("companyId", provider.getString("insuranceId"))
                .put("companyName", provider.getString("insuranceName")).put("insureWay", provider.getString("insureWay"))
                .put("currentState", "Created").put("lastState", "")
                .put("couldInsure", "false").put("quoteInfo", new JSONObject())
                .put("attrs", new JSONObject().put("row", new JSONArray().put(new JSONObject()
                        .put("key", "processTypeId").put("value", "CONTINUE_INSURE")))));
        sessions.put(sessionId, new JSONObject().put("sessionId", sessionId).put("providerId", providerId).put("agent", agent).put("multiQuoteId", multiQuoteId)
                .put("version", 1).put("answers", new JSONObject()));
        return new JSONObject().put("status", "1").put("result", new JSONObject().put("sessionId", sessionId)
                .put("additions", new JSONObject().put("multiQuoteId", multiQuoteId)));
    }

    /** The quoteInfo of the latest multi-quote that has a vehicle (ids grow with QuoteStore.newId). */
    private JSONObject lastQuoteInfo() {
        JSONObject last = null;
        long lastNumber = -1;
        for (JSONObject multiQuote : store.multiQuotes.values()) {
            JSONObject quoteInfo = multiQuote.optJSONObject("quoteInfo");
            String digits = multiQuote.optString("id").replaceAll("\\D", "");
            long number = digits.isEmpty() ? 0 : Long.parseLong(digits);
            if (quoteInfo != null && quoteInfo.has("vehicleInfo") && number > lastNumber) {
                last = quoteInfo;
                lastNumber = number;
            }
        }
        return last;
    }

    /** The session's forms, one per insurance choice, as InsContainerModel reads them. */
    private JSONObject container(JSONObject session) throws Exception {
        JSONObject quoteInfo = store.multiQuotes.get(session.getString("multiQuoteId")).getJSONObject("quoteInfo");
        String providerName = server.part(QuoteCommands.class).provider(session.getString("providerId")).getString("insuranceName");
        JSONArray forms = new JSONArray();
        for (int f = 0; f < FORM_TAGS.length; f++) {
            JSONArray items = new JSONArray();
            for (String[] item : ITEMS) {
                if ((" " + item[5] + " ").contains(" " + FORM_TAGS[f] + " ")) {
                    items.put(item(item, get(quoteInfo, item[3])));
                }
            }
            forms.put(new JSONObject().put("id", f + 1).put("code", "").put("tag", FORM_TAGS[f])
                    .put("name", providerName + FORM_NAMES[f]).put("tips", "请核对上年投保信息")
                    .put("showTitle", true).put("items", items));
        }
        return new JSONObject().put("sessionId", session.getString("sessionId"))
                .put("multiQuoteId", session.getString("multiQuoteId")).put("providerId", session.getString("providerId"))
                .put("accountId", session.getString("agent")).put("currentState", "input")
                .put("currentFormId", "1").put("currentVersion", session.getInt("version")).put("forms", forms);
    }

    private JSONObject item(String[] item, String value) throws Exception {
        JSONObject json = new JSONObject().put("type", item[1]).put("code", item[0]).put("name", item[2])
                .put("hint", "请输入" + item[2]).put("required", Boolean.parseBoolean(item[4]));
        if (value != null) {
            json.put("value", value);
        }
        if ("select".equals(item[1])) {
            json.put("options", new JSONArray().put("身份证").put("组织机构代码").put("其他"))
                    .put("values", new JSONArray().put("01").put("21").put("99"));
        }
        if (item.length > 6) {
            JSONObject validation = new JSONObject().put("type", item[6]).put("message", item[8]);
            validation.put("format".equals(item[6]) ? "matcher" : "basedCode", item[7]);
            json.put("validations", new JSONArray().put(validation));
        }
        return json;
    }

    /** Checks each answer by its item's rules; keeps them all when none fails (status 2 lists the failures). */
    private JSONObject changList(JSONObject session, JSONObject request) throws Exception {
        JSONObject answers = new JSONObject(session.getJSONObject("answers").toString());
        JSONArray changes = request.getJSONArray("changList");
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            answers.put(change.getString("itemCode"), change.optString("value"));
        }
        JSONArray errors = new JSONArray();
        for (String[] item : ITEMS) {
            if (!answers.has(item[0])) {
                continue;
            }
            String value = answers.getString(item[0]);
            String msg = null;
            if (value.isEmpty()) {
                msg = "true".equals(item[4]) ? item[2] + "不能为空" : null;
            } else if (item.length > 6 && "format".equals(item[6]) && !value.matches(item[7])) {
                msg = item[8];
            } else if (item.length > 6 && "identify".equals(item[6]) && !identify(answers.optString(item[7]), value)) {
                msg = item[8];
            }
            if (msg != null) {
                errors.put(new JSONObject().put("itemCode", item[0]).put("msg", msg));
            }
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "2").put("result", new JSONObject().put("errors", errors));
        }
        session.put("answers", answers).put("version", session.getInt("version") + 1);
        JSONObject quoteInfo = store.multiQuotes.get(session.getString("multiQuoteId")).getJSONObject("quoteInfo");
        for (String[] item : ITEMS) {
            if (answers.has(item[0])) {
                put(quoteInfo, item[3], answers.getString(item[0]));
            }
        }
        return new JSONObject().put("status", "1").put("result", new JSONObject().put("version", session.getInt("version")));
    }

    /** An identity number of the given kind: 01 ID card (18 characters with its check digit), 21 organisation code, 99 other. */
    static boolean identify(String kind, String number) {
        if ("21".equals(kind)) {
            return number.matches("^[0-9A-Z]{8}-?[0-9X]$");
        }
        if (!"01".equals(kind) && !"1".equals(kind)) {
            return "99".equals(kind);
        }
        if (!number.matches("^\\d{17}[0-9X]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    /** Submits the renewal once its form has been answered: the multi-quote's first review and pricing. */
    private JSONObject audit(JSONObject session) throws Exception {
        if (session.getJSONObject("answers").length() == 0) {
            return refused("续保信息尚未提交，请先完成录入");
        }
        JSONObject multiQuote = store.multiQuotes.get(session.getString("multiQuoteId"));
        server.part(FollowCommands.class).calc(multiQuote);
        return new JSONObject().put("status", "1").put("result", new JSONObject().put("multiQuoteId", multiQuote.getString("id")));
    }

    private static JSONObject refused(String errMsg) throws Exception {
        return new JSONObject().put("status", "0").put("errMsg", errMsg).put("result", new JSONObject().put("errMsg", errMsg));
    }

    private static String get(JSONObject json, String path) {
        Object value = json;
        for (String key : path.split("/")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return value == null || value instanceof JSONObject ? null : String.valueOf(value);
    }

    private static void put(JSONObject json, String path, String value) throws Exception {
        if (value == null) {
            return;
        }
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (json.optJSONObject(keys[i]) == null) {
                json.put(keys[i], new JSONObject());
            }
            json = json.getJSONObject(keys[i]);
        }
        json.put(keys[keys.length - 1], value);
    }
}
