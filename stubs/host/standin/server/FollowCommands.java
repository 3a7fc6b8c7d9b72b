/*
 * Part of the back-end stand-in (see StandInServer): following a submitted multi-quote. The
 * multi-quote's first review and recalculation (MULTIQUOTES/Get, QuoteInfo, Calc, History,
 * CANCEL, DeleteFlag), each insurer's enquiry as the app moves it (QUOTE/*: created ->
 * calculated -> quoting -> quoted), the insurers' extra items, custom items and promotions
 * (PROVIDER/*), share links, the insure-date and quote/insure count checks (Enquirys/*), and the
 * verdict server's rate factors for the stored vehicle (/verdict). Records live in QuoteStore
 * (keys in RECORDS.md); prices are worked out from the coverage the app sent.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FollowCommands implements StandInServer.Part {
    /** Quotes and insures an agent may start a day where the count check is on (fgplatfrom). */
    public int quoteLimit = 5;
    public int insureLimit = 5;
    /** What each insurer (by providerId) asks for before a precise quote: [{name, code}]. */
    public final Map<String, JSONArray> extraSupplyItems = new ConcurrentHashMap<>();
    /** Each insurer's (by providerId) insure notes: [{infoName, infoContent}]. */
    public final Map<String, JSONArray> customItems = new ConcurrentHashMap<>();
    /**
     * Promotions by promotion id (the enquiry attr promotionId): {providerId (the insurer running it),
     * tags: [{tagName, tagDetail}]}. MULTIQUOTES/Calc links each to its insurer's enquiries.
     */
    public final Map<String, JSONObject> promotions = new ConcurrentHashMap<>();
    /**
     * The question each insurer (by providerId) asks before a precise quote, until the enquiry has the
     * answer (its attr of the subject): {subject, preAnswers: [..]}.
     */
    public final Map<String, JSONObject> questions = new ConcurrentHashMap<>();
    /**
     * The insurers' claims records by VIN, as the verdict server lists them: {bizClaims:[], efcClaims:[]}
     * (a test's own call keeps one). MULTIQUOTES/QuoteInfo answers the rate factors from it; no record, none.
     */
    public final Map<String, JSONObject> claims = new ConcurrentHashMap<>();
    /** The VINs the verdict server was asked about, in order. */
    public final java.util.List<String> verdictsAsked = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    /** Providers whose insurer confirms a precise quote with an SMS code (PAEDI/GetVerifyCode). */
    public final java.util.Set<String> smsCodeProviders = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Verification codes sent by PAEDI/GetVerifyCode, by enquiryId. */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private QuoteStore store;
    private StandInServer server;

    private static final String[] COMMANDS = {
            "MULTIQUOTES/Get", "MULTIQUOTES/QuoteInfo", "MULTIQUOTES/Calc", "MULTIQUOTES/History",
            "MULTIQUOTES/CANCEL", "MULTIQUOTES/DeleteFlag",
            "QUOTE/Get", "QUOTE/Calc", "QUOTE/InsureConfig", "QUOTE/VehiclePrice", "QUOTE/VehicleInfo",
            "QUOTE/AdditionalInfo", "QUOTE/ApplicantInfo", "QUOTE/InsuredPersonInfoList",
            "QUOTE/BeneficiariyPersonInfoList", "QUOTE/ContactsInfo", "QUOTE/driverInfoList", "QUOTE/Attr",
            "QUOTE/RequestQuote", "QUOTE/ReRequestQuote", "QUOTE/VerifyList",
            "PROVIDER/ExtraSupplyItems", "PROVIDER/CustomItems", "PROVIDER/Promotion", "PAEDI/GetVerifyCode",
            "SHARE/CreateLink", "Enquirys/checkInsureDate", "Enquirys/checkQuoteInsureCount"};

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.part(QuoteStore.class);
        StandInServer.Command command = new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                synchronized (store) {
                    return answer(request);
                }
            }
        };
        for (String name : COMMANDS) {
            server.command(name, command);
        }
        server.route("/verdict/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                synchronized (store) {
                    exchange.sendJson(rateFactor(exchange.path()));
                }
            }
        });
    }

    private JSONObject answer(Msm r) throws Exception {
        String name = r.module + "/" + r.id;
        if (name.startsWith("MULTIQUOTES/")) {
            JSONObject mq = store.multiQuotes.get(String.valueOf(first(r, "multiQuoteId", "id", "bizTransactionId")));
            if (mq == null || mq.optBoolean("deleted")) {
                return StandInServer.error(404, "报价单不存在");
            }
            if (r.id.equals("Get")) {
                return StandInServer.ok(new JSONObject().put("MultiQuoteInfo", new JSONObject().put("multiQuote", multiQuote(mq))));
            } else if (r.id.equals("QuoteInfo")) {
                return StandInServer.ok(new JSONObject().put("QuoteInfo", new JSONObject().put("quoteInfo", rated(section(mq, "quoteInfo")))));
            } else if (r.id.equals("Calc")) {
                calc(mq);
                return StandInServer.success("true");
            } else if (r.id.equals("History")) {
                return StandInServer.success(array(mq.opt("history")));
            } else if (r.id.equals("CANCEL")) {
                return cancel(mq);
            }
            if (!closed(mq)) {
                return StandInServer.success("false");
            }
            mq.put("deleted", true);
            return StandInServer.success("true");
        }
        if (name.startsWith("QUOTE/")) {
            JSONObject e = store.enquiries.get(String.valueOf(first(r, "enquiryId", "id")));
            if (e == null) {
                return StandInServer.ok(new JSONObject().put("Quote", new JSONObject().put("errors", new JSONObject().put("msg", "报价不存在"))));
            }
            return quote(r, e);
        }
        if (name.equals("PROVIDER/ExtraSupplyItems")) {
            JSONArray result = new JSONArray();
            for (String id : r.param("ids").split(",")) {
                JSONArray items = array(extraSupplyItems.get(id));
                for (int i = 0; i < items.length(); i++) {
                    result.put(new JSONObject(items.getJSONObject(i).toString()).put("providerId", id));
                }
            }
            return StandInServer.ok(new JSONObject().put("ExtraSupplyItems", new JSONObject().put("result", result)));
        } else if (name.equals("PROVIDER/CustomItems")) {
            return StandInServer.ok(new JSONObject().put("Result", new JSONObject().put("result",
                    array(customItems.get(r.param("providerId"))))));
        } else if (name.equals("PROVIDER/Promotion")) {
            JSONArray result = new JSONArray();
            for (String id : r.param("ids").split(",")) {
                if (promotions.containsKey(id)) {
                    result.put(new JSONObject().put("id", id).put("tags", promotions.get(id).get("tags")));
                }
            }
            return StandInServer.success(new JSONObject().put("result", result));
        } else if (name.equals("PAEDI/GetVerifyCode")) {
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            verifyCodes.put(String.valueOf(r.param("enquiryId")), code);
            return StandInServer.success(new JSONObject().put("result", new JSONObject().put("respCode", "000000")
                    .put("message", "验证码已发送至" + r.param("mobile"))));
        } else if (name.equals("SHARE/CreateLink")) {
            JSONObject mq = store.multiQuotes.get(String.valueOf(r.param("multiQuoteId")));
            if (mq == null || r.param("vehicleEnquiryId") == null || r.param("vehicleEnquiryId").isEmpty()) {
                return StandInServer.success(new JSONObject().put("respCode", "0001").put("respMsg", "没有可分享的报价"));
            }
            String link = store.newId("S");
            JSONObject shares = mq.optJSONObject("shares") == null ? new JSONObject() : mq.getJSONObject("shares");
            mq.put("shares", shares.put(link, r.param("vehicleEnquiryId")));
            return StandInServer.success(new JSONObject().put("respCode", "0000").put("shortUrl", server.url("/web/share/" + link)));
        } else if (name.equals("Enquirys/checkInsureDate")) {
            JSONObject e = store.enquiries.get(String.valueOf(r.param("id")));
            String refused = e == null ? "报价不存在" : insureDateRefused(e);
            return refused == null ? StandInServer.success("true") : StandInServer.businessError("insureDate", refused);
        }
        // Enquirys/checkQuoteInsureCount: the agent's quotes or insures of the day
        String step = String.valueOf(r.param("step"));
        String key = r.param("uuid") + "/" + step + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int used = counts.containsKey(key) ? counts.get(key) : 0;
        int limit = "insure".equals(step) ? insureLimit : quoteLimit;
        String what = "insure".equals(step) ? "核保" : "报价";
        JSONObject option;
        String message;
        if (used < limit) {
            counts.put(key, used + 1);
            option = new JSONObject().put("action", "hidden").put("display", "");
            message = "今日还可" + what + (limit - used - 1) + "次";
        } else {
            option = new JSONObject().put("action", "forbid").put("display", "我知道了");
            message = "您今日的" + what + "次数（" + limit + "次）已用完，请明天再试";
        }
        return StandInServer.success(new JSONObject().put("result", new JSONObject().put("status", "0")
                .put("message", message).put("options", new JSONObject().put("option", option))));
    }

    /** The multiQuote object MULTIQUOTES/Get answers: the record less what only the store keeps. */
    private JSONObject multiQuote(JSONObject mq) throws Exception {
        JSONObject answer = new JSONObject(mq.toString());
        for (String kept : new String[]{"enquiryIds", "quoteInfo", "history", "shares", "deleted"}) {
            answer.remove(kept);
        }
        JSONArray rows = new JSONArray();
        JSONArray ids = array(mq.opt("enquiryIds"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject e = store.enquiries.get(ids.getString(i));
            server.part(InsureCommands.class).underwrite(e);
            rows.put(new JSONObject().put("id", e.getString("id")).put("supplerId", e.optString("providerId"))
                    .put("companyName", e.optString("companyName")).put("currentState", e.optString("currentState"))
                    .put("couldInsure", e.optString("couldInsure", "false")));
        }
        // one enquiry comes as one object, as the XML it stands for gives it (QuoteInsureUtils reads it so)
        return answer.put("vehicleEnquiryList", new JSONObject().put("row", rows.length() == 1 ? rows.get(0) : rows));
    }

    /**
     * MULTIQUOTES/Calc: the first review of what was submitted, then every insurer's estimate from
     * the multi-quote's quote info. Quotes from photos (OCR) wait for the back office to key them in.
     */
    void calc(JSONObject mq) throws Exception {
        JSONObject info = section(mq, "quoteInfo");
        if ("OCR".equals(mq.optString("processType"))) {
            mq.put("status", "FirstVerifying").put("isVerify", "false").put("isLock", "true").put("remark", "");
            track(mq, "多方报价", "提交初审");
            return;
        }
        String missing = missing(info, "vehicleInfo.plateNumber|vehicleInfo.vin", "车牌号或车架号",
                "vehicleInfo.ownerInfo.personName", "车主姓名", "insureConfig.insureItems", "险种");
        if (missing != null) {
            mq.put("status", "Quoting").put("isVerify", "false").put("isLock", "false").put("remark", "初审未通过：请补充" + missing);
            track(mq, "多方报价", "初审未通过");
            return;
        }
        mq.put("status", "Quoting").put("isVerify", "true").put("isLock", "false").put("remark", "");
        track(mq, "多方报价", "初审通过");
        JSONArray ids = array(mq.opt("enquiryIds"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject e = store.enquiries.get(ids.getString(i));
            e.put("quoteInfo", new JSONObject(info.toString()));
            InsureCommands.issuingOffice(server, e);
            promote(e);
            estimate(e);
        }
    }

    /** The enquiry gets its insurer's promotion, if one is kept (attrs promotionId, promotionTags). */
    private void promote(JSONObject e) throws Exception {
        for (Map.Entry<String, JSONObject> promotion : promotions.entrySet()) {
            if (promotion.getValue().optString("providerId").equals(e.optString("providerId"))) {
                JSONArray tags = array(promotion.getValue().opt("tags"));
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < tags.length(); i++) {
                    names.append(i > 0 ? ", " : "").append(tags.getJSONObject(i).optString("tagName"));
                }
                attr(e, "promotionId", promotion.getKey());
                attr(e, "promotionTags", names.toString());
            }
        }
    }

    private JSONObject cancel(JSONObject mq) throws Exception {
        JSONObject answer = new JSONObject();
        if (closed(mq)) {
            answer.put("response", "0001").put("tipMessage", "该报价已关闭，无需取消");
        } else {
            JSONArray ids = array(mq.opt("enquiryIds"));
            for (int i = 0; i < ids.length(); i++) {
                if (paid(store.enquiries.get(ids.getString(i)))) {
                    return StandInServer.success(answer.put("response", "0002").put("tipMessage", "已有报价支付成功，不能取消"));
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                move(store.enquiries.get(ids.getString(i)), "Cancelled");
            }
            mq.put("status", "Cancelled");
            track(mq, "多方报价", "取消报价");
            answer.put("response", "0000").put("tipMessage", "报价已取消");
        }
        return StandInServer.success(answer);
    }

    private JSONObject quote(Msm r, JSONObject e) throws Exception {
        JSONObject info = section(e, "quoteInfo");
        JSONObject content = r.content();
        String id = r.id;
        if (id.equals("Get")) {
            if ("Quoting".equals(e.optString("currentState"))) {
                answerQuote(e);
            }
            server.part(InsureCommands.class).underwrite(e);
            return StandInServer.ok(new JSONObject().put("Quote", new JSONObject().put("vehicleEnquiry", e)));
        } else if (id.equals("Calc")) {
            estimate(e);
        } else if (id.equals("InsureConfig")) {
            JSONObject sent = content.getJSONObject("insureConfig");
            JSONObject config = section(info, "insureConfig");
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, sent.get(key));
            }
            return StandInServer.ok(new JSONObject().put("InsureConfig", "true"));
        } else if (id.equals("VehiclePrice")) {
            section(info, "vehicleInfo").put("userReplacementValue", content.getJSONObject("vehicleInfo").getString("price"));
        } else if (id.equals("VehicleInfo")) {
            merge(section(info, "vehicleInfo"), content.getJSONObject("vehicleInfo"));
        } else if (id.equals("AdditionalInfo")) {
            info.put("additionalInfo", content.opt("additionalInfo"));
            return StandInServer.ok(new JSONObject().put("AdditionlInfo", "true"));
        } else if (id.equals("Attr")) {
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                JSONArray rows = array(get(content, keys.next()).opt("row"));
                for (int i = 0; i < rows.length(); i++) {
                    attr(e, rows.getJSONObject(i).getString("key"), rows.getJSONObject(i).optString("value"));
                }
            }
        } else if (id.equals("VerifyList")) {
            // the agent's answers to the insurer's questions, in the order asked: the first registration
            // date, the catalogue model (its code), or the answer to the insurer's own question
            JSONArray asked = array(get(get(get(e, "quoteResult"), "quoteInfo"), "verifyList").opt("row"));
            JSONArray rows = array(get(content, "verifyList").opt("row"));
            for (int i = 0; i < rows.length() && i < asked.length(); i++) {
                String answer = get(rows.getJSONObject(i), "userAnswers").optString("row");
                JSONObject vehicle = section(info, "vehicleInfo");
                if ("vehicleModelPickVerify".equals(asked.getJSONObject(i).optString("type"))) {
                    for (int m = 1; CarCommands.model(String.valueOf(m)) != null; m++) {
                        if (CarCommands.model(String.valueOf(m)).getString("modelCode").equals(answer)) {
                            vehicle.put("modelId", String.valueOf(m)).put("modelCode", answer);
                            vehicle.put("vehicleModelInfo", QuoteCommands.model(vehicle));
                        }
                    }
                } else if (asked.getJSONObject(i).has("preAnswers")) {
                    attr(e, asked.getJSONObject(i).getString("subject"), answer);
                } else {
                    vehicle.put("firstRegisterDate", answer);
                }
            }
        } else if (id.equals("RequestQuote") || id.equals("ReRequestQuote")) {
            String state = e.optString("currentState");
            if (!state.equals("CalcSuccess") && !state.equals("CalcError") && !state.equals("QuoteError")
                    && !state.equals("QuoteSuccess") && !state.equals("Insurable")) {
                return StandInServer.error(1, "当前状态不能报价");
            }
            move(e, "Quoting");
            track(store.multiQuotes.get(e.getString("multiQuoteId")), e.optString("companyName"), "申请精确报价");
        } else {
            // ApplicantInfo, InsuredPersonInfoList, BeneficiariyPersonInfoList, ContactsInfo, driverInfoList
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, content.get(key));
            }
        }
        return StandInServer.success("true");
    }

    /** The insurer's estimate from the enquiry's coverage: CalcSuccess with a price, or CalcError. */
    private void estimate(JSONObject e) throws Exception {
        JSONObject result = price(e, false);
        double value = number(result.getString("vehicleValue"));
        if (value > 0) {
            // the insurer's range for the insured value of the vehicle, which the agent may adjust
            section(section(e, "quoteInfo"), "vehicleInfo").put("userReplacementValue", money(value))
                    .put("minReplacementValue", money(value * 0.8)).put("maxReplacementValue", money(value * 1.2))
                    .put("rulePriceProvideType", "2");
        }
        e.remove("quoteResult");
        boolean ok = "success".equals(result.getString("statusCode"));
        // with one insurer (processType INSURE) the estimate is the price it is insured at
        boolean insure = "INSURE".equals(store.multiQuotes.get(e.getString("multiQuoteId")).optString("processType"));
        insurable(e.put("calcResult", result), result, ok && insure);
        if (smsCodeProviders.contains(e.optString("providerId"))) {
            attr(section(e, "quoteInfo"), "needVerificationCode", "true");
        }
        move(e, ok ? "CalcSuccess" : "CalcError");
        track(store.multiQuotes.get(e.getString("multiQuoteId")), e.optString("companyName"),
                "CalcSuccess".equals(e.getString("currentState")) ? "估价" + result.getString("totalPrice") + "元" : "估价失败");
    }

    /** The insurer answers a precise quote: it needs the vehicle's and the people's details. */
    private void answerQuote(JSONObject e) throws Exception {
        JSONObject info = get(e, "quoteInfo");
        String missing = missing(info, "vehicleInfo.vin", "车架号", "vehicleInfo.engineNo", "发动机号",
                "vehicleInfo.ownerInfo.personName", "车主姓名", "insuredPersonInfoList.row.personName", "被保险人姓名",
                "insuredPersonInfoList.row.credential.certNumber", "被保险人证件号");
        JSONObject result = price(e, true);
        JSONObject question = question(e);
        if (missing != null) {
            result.put("statusCode", "error").put("msg", "报价失败：缺少" + missing);
        } else if (question != null) {
            // the insurer asks what it needs and does not have
            missing = question.optString("type");
            result.put("statusCode", missing.equals("vehicleModelPickVerify") ? "verify_vehiclemodel" : "verify_question")
                    .put("msg", "请回答保险公司的问题");
            result.getJSONObject("quoteInfo").put("verifyList", new JSONObject().put("row", question));
        }
        String date = insureDateRefused(e);
        if (missing == null && date != null) {
            result.put("statusCode", "error").put("msg", date);
        }
        String code = attrValue(e, "verificationCode");
        if (missing == null && date == null && "true".equals(attrValue(info, "needVerificationCode"))
                && (code == null || !code.equals(verifyCodes.get(e.getString("id"))))) {
            result.put("statusCode", "error").put("msg", "短信验证码不正确");
        }
        e.put("quoteResult", result);
        boolean ok = "success".equals(result.getString("statusCode"));
        if (!ok) {
            result.remove("totalPrice");
        }
        insurable(e, result, ok);
        if (ok) {
            Date limit = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            attr(e, "limitDate", new SimpleDateFormat("yyyy-MM-dd").format(limit));
        }
        move(e, ok ? "QuoteSuccess" : "QuoteError");
        track(store.multiQuotes.get(e.getString("multiQuoteId")), e.optString("companyName"),
                ok ? "报价成功" + result.getString("totalPrice") + "元" : "报价失败");
    }

    /**
     * What the insurer asks before it quotes, one thing at a time, or null: the first registration
     * date; for a car typed in by hand (modelId "-1"), which of the catalogue models of the brand
     * it names it is; the insurer's own question (questions) until answered.
     */
    private JSONObject question(JSONObject e) throws Exception {
        JSONObject vehicle = get(get(e, "quoteInfo"), "vehicleInfo");
        if (vehicle.optString("firstRegisterDate").isEmpty()) {
            return new JSONObject().put("type", "questionVerify").put("subject", "车辆初次登记日期（如2018-03-01）");
        }
        JSONObject typed = get(vehicle, "vehicleModelInfo");
        JSONArray models = new JSONArray();
        for (int m = 1; "-1".equals(typed.optString("modelId")) && CarCommands.model(String.valueOf(m)) != null; m++) {
            JSONObject model = CarCommands.model(String.valueOf(m));
            if (typed.optString("modelName").contains(model.getString("brandName"))) {
                models.put(new JSONObject().put("modelCode", model.getString("modelCode"))
                        .put("modelDesc", model.getString("brandName") + model.getString("aliasName")));
            }
        }
        if (models.length() > 0) {
            return new JSONObject().put("type", "vehicleModelPickVerify").put("subject", new JSONObject().put("row", models));
        }
        JSONObject asked = questions.get(e.optString("providerId"));
        if (asked != null && attrValue(e, asked.getString("subject")) == null) {
            return new JSONObject(asked.toString()).put("type", "questionVerify");
        }
        return null;
    }

    /**
     * Premiums from the coverage: compulsory and tax by seats and displacement, damage, theft,
     * glass and fire by the vehicle's value, third party by its limit, seats by their sum, the
     * no-deductible items as a share of their main item, then the insurer's own rate, to the
     * cent (the items sum to the total). The enquiry's own items and the result's carry the prices.
     */
    private JSONObject price(JSONObject e, boolean exact) throws Exception {
        JSONObject info = get(e, "quoteInfo");
        JSONObject vehicle = get(info, "vehicleInfo");
        JSONObject model = get(vehicle, "vehicleModelInfo");
        double value = 0;
        for (String key : new String[]{"userReplacementValue", "replacementValue"}) {
            value = value > 0 ? value : number(vehicle.optString(key));
        }
        for (String key : new String[]{"replacementValue", "price", "analogyPrice"}) {
            value = value > 0 ? value : number(model.optString(key));
        }
        int seats = (int) Math.max(number(model.optString("seat")), number(vehicle.optString("ratedPassengerCapacity")));
        // mL in the model (as the catalogue), litres in vehicleInfo (as the app sends it)
        double displacement = Math.max(number(model.optString("displacement")), number(vehicle.optString("displacement")) * 1000);
        double rate = 0.85 + Math.abs(e.optString("providerId").hashCode() % 16) / 100.0;
        JSONArray items = array(get(get(info, "insureConfig"), "insureItems").opt("row"));
        JSONArray priced = new JSONArray();
        Map<String, Double> base = new ConcurrentHashMap<>();
        double buss = 0;
        double traffic = 0;
        double tax = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String code = item.optString("code");
                if (code.startsWith("Ncf") != (pass == 1)) {
                    continue;
                }
                double cover = number(item.optString("maxpay"));
                double p = 0;
                if (cover > 0) {
                    if (code.equals("VehicleCompulsoryIns")) {
                        p = seats > 6 ? 1100 : 950;
                        traffic += p;
                    } else if (code.equals("VehicleTax")) {
                        p = displacement > 2000 ? 900 : displacement > 1600 ? 480 : displacement > 1000 ? 420 : 300;
                        tax += p;
                    } else {
                        if (code.equals("VehicleDemageIns")) {
                            p = 539 + value * 0.0128;
                        } else if (code.equals("ThirdPartyIns")) {
                            p = 400 + Math.sqrt(cover) * 2.4;
                        } else if (code.equals("TheftIns")) {
                            p = 120 + value * 0.0049;
                        } else if (code.equals("GlassIns") || code.equals("CombustionIns")) {
                            p = value * 0.0017;
                        } else if (code.equals("DriverIns")) {
                            p = cover * 0.0042;
                        } else if (code.equals("PassengerIns")) {
                            p = cover * 0.0027 * Math.max(seats - 1, 1);
                        } else if (code.startsWith("Ncf")) {
                            Double main = base.get(code.substring(3));
                            p = main == null ? 0 : main * 0.15;
                        } else {
                            p = cover > 1 ? cover * 0.005 : 50;
                        }
                        p = Math.round(p * rate * 100) / 100.0;
                        base.put(code, p);
                        buss += p;
                    }
                }
                priced.put(new JSONObject(item.toString()).put("price", money(p)));
            }
        }
        section(info, "insureConfig").put("insureItems", new JSONObject().put("row", priced));
        JSONObject quoted = new JSONObject(info.toString());
        JSONObject result = new JSONObject().put("statusCode", "success").put("msg", exact ? "精确报价" : "估价")
                .put("totalPrice", money(buss + traffic + tax)).put("bussPrice", money(buss))
                .put("trafficPrice", money(traffic)).put("taxPrice", money(tax))
                .put("bussDiscountRate", money(rate)).put("vehicleValue", money(value)).put("quoteInfo", quoted);
        if (buss + traffic == 0) {
            result.put("statusCode", "error").put("msg", "未选择任何险种，无法估价");
        } else if (base.containsKey("VehicleDemageIns") && value <= 0) {
            result.put("statusCode", "error").put("msg", "缺少新车购置价，无法估算车损险");
        }
        return result;
    }

    /** Whether the enquiry can be insured, and at what price (insureData.quoteResult) while it can. */
    private static void insurable(JSONObject e, JSONObject result, boolean could) throws Exception {
        e.put("couldInsure", String.valueOf(could));
        if (could) {
            e.put("insureData", new JSONObject().put("quoteResult", result));
        } else {
            e.remove("insureData");
        }
    }

    /** Why the insurer refuses the enquiry's start dates (on or before today), or null. */
    private String insureDateRefused(JSONObject e) throws Exception {
        JSONObject config = get(get(e, "quoteInfo"), "insureConfig");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean any = false;
        for (String kind : new String[]{"business", "traffic"}) {
            String start = config.optString(kind + "InsEffectDate");
            if (start.length() >= 10) {
                any = true;
                if (start.substring(0, 10).compareTo(today) <= 0) {
                    return ("business".equals(kind) ? "商业险" : "交强险") + "起保日期" + start.substring(0, 10)
                            + "已过，请修改起保日期";
                }
            }
        }
        return any ? null : "请填写起保日期";
    }

    /** The quote info with the rate factors of its vehicle's claims record, if the insurers keep one. */
    private JSONObject rated(JSONObject info) throws Exception {
        JSONObject onRecord = claims.get(get(info, "vehicleInfo").optString("vin"));
        if (onRecord == null) {
            return info;
        }
        JSONObject answer = new JSONObject(info.toString());
        attr(answer, "quoteItems_application.firstInsureType", "0");
        attr(answer, "quoteItems_application.compulsoryClaimTimes", String.valueOf(Math.min(array(onRecord.opt("efcClaims")).length(), 3)));
        attr(answer, "quoteItems_application.commercialClaimTimes", String.valueOf(Math.min(array(onRecord.opt("bizClaims")).length(), 5)));
        return answer;
    }

    /** GET <verdict_server>/verdict/session/<vin>/multiQuoteId/<id>/createDate/<date>/result */
    private JSONObject rateFactor(String path) throws Exception {
        java.util.List<String> parts = java.util.Arrays.asList(path.split("/"));
        String vin = parts.get(parts.indexOf("session") + 1);
        String multiQuoteId = parts.get(parts.indexOf("multiQuoteId") + 1);
        JSONObject mq = store.multiQuotes.get(multiQuoteId);
        JSONObject vehicle = get(get(mq == null ? new JSONObject() : mq, "quoteInfo"), "vehicleInfo");
        verdictsAsked.add(vin);
        JSONObject onRecord = claims.get(vin);
        JSONObject answer = new JSONObject().put("multiQuoteId", multiQuoteId).put("vin", vin)
                .put("plateNum", vehicle.optString("plateNumber")).put("engineNum", vehicle.optString("engineNo"))
                .put("firstRegDate", vehicle.optString("firstRegisterDate"));
        if (onRecord == null) {
            return answer.put("succeed", "false").put("queryState", "0"); // no record of the vehicle
        }
        JSONArray biz = array(onRecord.opt("bizClaims"));
        JSONArray efc = array(onRecord.opt("efcClaims"));
        return answer.put("bwCommercialClaimTimes", String.valueOf(biz.length())).put("bwCompulsoryClaimTimes", String.valueOf(efc.length()))
                .put("bizClaims", biz).put("efcClaims", efc).put("succeed", "true").put("queryState", "1");
    }

    /** The first of the dotted paths (alternatives split by '|') that has no value, named; or null. */
    private static String missing(JSONObject info, String... pathsAndNames) {
        for (int i = 0; i < pathsAndNames.length; i += 2) {
            boolean found = false;
            for (String path : pathsAndNames[i].split("\\|")) {
                Object value = info;
                for (String key : path.split("\\.")) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
                }
                found |= value != null && !value.toString().isEmpty() && !"{}".equals(value.toString());
            }
            if (!found) {
                return pathsAndNames[i + 1];
            }
        }
        return null;
    }

    private static boolean closed(JSONObject mq) {
        return "Finished".equals(mq.optString("status")) || "Cancelled".equals(mq.optString("status"));
    }

    private static boolean paid(JSONObject e) {
        String state = e.optString("currentState");
        return state.equals("UnderwriteSuccess") || state.equals("Finished") || state.equals("Paying");
    }

    private static void move(JSONObject e, String state) throws Exception {
        e.put("lastState", e.optString("currentState")).put("currentState", state);
    }

    private static void attr(JSONObject e, String key, String value) throws Exception {
        JSONArray rows = array(section(e, "attrs").opt("row"));
        for (int i = 0; i < rows.length(); i++) {
            if (key.equals(rows.getJSONObject(i).optString("key"))) {
                rows.getJSONObject(i).put("value", value);
                return;
            }
        }
        e.getJSONObject("attrs").put("row", rows.put(new JSONObject().put("key", key).put("value", value)));
    }

    private static void track(JSONObject mq, String taskType, String action) throws Exception {
        JSONArray history = array(mq.opt("history"));
        mq.put("history", history);
        JSONObject task = null;
        for (int i = 0; i < history.length(); i++) {
            if (taskType.equals(history.getJSONObject(i).optString("taskType"))) {
                task = history.getJSONObject(i);
            }
        }
        if (task == null) {
            task = new JSONObject().put("taskType", taskType).put("actions", new JSONArray());
            history.put(task);
        }
        task.getJSONArray("actions").put(new JSONObject().put("actionName", action)
                .put("operateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    private static String attrValue(JSONObject e, String key) {
        JSONArray rows = array(get(e, "attrs").opt("row"));
        for (int i = 0; i < rows.length(); i++) {
            if (key.equals(rows.optJSONObject(i).optString("key"))) {
                return rows.optJSONObject(i).optString("value");
            }
        }
        return null;
    }

    /** The object under key, or an empty one (not kept) when absent. */
    private static JSONObject get(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        return child == null ? new JSONObject() : child;
    }

    /** The object under key, made (and kept) when absent or empty. */
    private static JSONObject section(JSONObject parent, String key) throws Exception {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    private static void merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (from.get(key) instanceof JSONObject && into.optJSONObject(key) != null) {
                merge(into.getJSONObject(key), from.getJSONObject(key));
            } else {
                into.put(key, from.get(key));
            }
        }
    }

    /** A list the XML gave as one object, many, or none. */
    private static JSONArray array(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        if (value instanceof JSONObject) {
            array.put(value);
        }
        return array;
    }

    private static Object first(Msm r, String... names) {
        for (String name : names) {
            if (r.param(name) != null) {
                return r.param(name);
            }
        }
        return null;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
}
