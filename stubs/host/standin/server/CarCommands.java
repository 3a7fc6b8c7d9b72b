/*
 * Part of the back-end stand-in (see StandInServer): the car-model catalogue (CAR/keyList,
 * HotKeyList, NewSearchList over a small catalogue of real models) and the query server's
 * vehicle lookup (/query/api-query/query/queryCar), which finds a plate among the vehicles the
 * app has already sent with a multi-quote (QuoteStore), and its robots (queryRegisteredRobot): one
 * per insurer QuoteCommands offers in the area, each finding last year's policy from ABILITIES.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MSM commands search MODELS by text and page through the matches. The query routes read the
 * live QuoteStore multi-quotes under that store's lock. queryCar logs each plate and each robot
 * query, then returns the owner and vehicle fields of the newest multi-quote with that plate; it
 * sets requireIsFull only when vin, engine number and model are all known. queryRegisteredRobot
 * builds one robot per insurer that QuoteCommands finds for areaId. Each robot gets the same three
 * ABILITIES, and each ability takes the plate and owner name plus its own keys.
 */
public class CarCommands implements StandInServer.Part {
    /** brand, family, version, model code, displacement (mL), seats, gearbox (1 manual, 2 auto), price, on sale */
    private static final String[][] MODELS = {
            {"大众", "朗逸", "1.6L 自动舒适版", "SVW7167", "1598", "5", "2", "134900", "2013-05"},
            {"大众", "速腾", "1.4T 自动豪华版", "FV7147", "1395", "5", "2", "169800", "2014-09"},
            {"大众", "帕萨特", "1.8T 自动尊荣版", "SVW7183", "1798", "5", "2", "219800", "2013-11"},
            {"丰田", "卡罗拉", "1.6L CVT GL", "TV7162", "1598", "5", "2", "139800", "2014-06"},
            {"丰田", "凯美瑞", "2.0L 自动豪华版", "GTM7200", "1998", "5", "2", "179800", "2012-06"},
            {"本田", "思域", "1.8L 自动舒适版", "DHW7181", "1799", "5", "2", "144800", "2012-02"},
            {"本田", "CR-V", "2.0L 两驱都市版", "DHW6451", "1997", "5", "2", "193800", "2012-02"},
            {"别克", "英朗", "1.5L 自动精英型", "SGM7152", "1485", "5", "2", "125900", "2015-04"},
            {"日产", "轩逸", "1.6L CVT 豪华版", "DFL7168", "1598", "5", "2", "126800", "2012-08"},
            {"现代", "朗动", "1.6L 自动尊贵型", "BH7164", "1591", "5", "2", "119800", "2012-08"},
            {"比亚迪", "F3", "1.5L 手动舒适型", "QCJ7152", "1488", "5", "1", "59800", "2013-03"},
            {"五菱", "宏光", "1.5L 手动标准型", "LZW6446", "1485", "7", "1", "53800", "2013-01"}};

    /** The plates the query server was asked about, in order. */
    public final List<String> queried = java.util.Collections.synchronizedList(new ArrayList<String>());

    /** The robot queries (other.start.querier "shipperType=robot,id=<insurer>,...") as sent: their items, in order. */
    public final List<JSONObject> robotQueries = java.util.Collections.synchronizedList(new ArrayList<JSONObject>());

    /** What each insurer's robot needs to find last year's policy: a name, then the item keys, one way a row. */
    private static final String[][] ABILITIES = {
            {"commercialPolicy", "application.commercial.lastPoliceyNum"},
            {"compulsoryPolicy", "application.compulsory.lastPoliceyNum"},
            {"vehicle", "car.specific.engineNum", "car.specific.vin"}};

    private QuoteStore store;

    @Override
    public void register(StandInServer server) {
        store = server.part(QuoteStore.class);
        server.command("CAR/keyList", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                JSONArray keys = new JSONArray();
                for (int i : search(request.param("key"))) {
                    String key = MODELS[i][0] + MODELS[i][1];
                    if (!keys.toString().contains("\"" + key + "\"")) {
                        keys.put(key);
                    }
                }
                return StandInServer.ok(new JSONObject().put("keyList", new JSONObject().put("keyList", keys)));
            }
        });
        server.command("CAR/HotKeyList", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return StandInServer.ok(new JSONObject().put("Hot", new JSONObject().put("hotKeyList", hot())));
            }
        });
        server.command("CAR/NewSearchList", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                List<Integer> found = search(request.param("key"));
                int count = Integer.parseInt(request.param("count"));
                // off is a 1-based page number. For example, off=2 and count=5 give first=5, so
                // the rows are matches 5 to 9. off=0 makes first negative, and the i >= 0 test
                // then returns no rows.
                int first = (Integer.parseInt(request.param("off")) - 1) * count;
                JSONArray rows = new JSONArray();
                for (int i = first; i >= 0 && i < found.size() && i < first + count; i++) {
                    rows.put(vehicleData(found.get(i)));
                }
                return StandInServer.ok(new JSONObject().put("SearchList",
                        new JSONObject().put("carModelList", rows).put("carModelList.count", found.size())));
            }
        });
        server.route("/query/api-query/query/queryCar", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                JSONObject sent = new JSONObject(exchange.text()).getJSONObject("items");
                queried.add(sent.optString("car.specific.license"));
                if (sent.optString("other.start.querier").startsWith("shipperType=robot,")) {
                    robotQueries.add(sent);
                }
                JSONObject items;
                synchronized (store) {
                    items = known(sent.optString("car.specific.license"));
                }
                boolean full = items.has("car.specific.vin") && items.has("car.specific.engineNum")
                        && items.has("car.specific.model");
                exchange.sendJson(new JSONObject().put("status", 1).put("result", new JSONObject()
                        .put("requireIsFull", full).put("items", items).put("queryTime", "1")
                        .put("status", new JSONObject().put("isFinished", true))));
            }
        });
        server.route("/query/api-query/query/queryRegisteredRobot", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                JSONArray insurers = server.part(QuoteCommands.class).search(exchange.query().get("areaId"));
                JSONArray robots = new JSONArray();
                for (int i = 0; i < insurers.length(); i++) {
                    JSONArray abilities = new JSONArray();
                    for (String[] ability : ABILITIES) {
                        JSONArray in = new JSONArray().put("car.specific.license").put("car.owner.name");
                        for (int k = 1; k < ability.length; k++) {
                            in.put(ability[k]);
                        }
                        abilities.put(new JSONObject().put("name", ability[0]).put("in", in).put("childIns", new JSONArray()));
                    }
                    robots.put(new JSONObject().put("shipperType", "robot")
                            .put("shipperId", insurers.getJSONObject(i).getString("id")).put("abilities", abilities));
                }
                exchange.sendJson(new JSONObject().put("status", 1).put("result", new JSONObject()
                        .put("reqId", exchange.query().get("reqId")).put("regAbilities", robots)));
            }
        });
    }

    /** The catalogue entry of a model id (its index), or null for a model typed in by hand. */
    public static JSONObject model(String modelId) throws Exception {
        for (int i = 0; i < MODELS.length; i++) {
            if (String.valueOf(i + 1).equals(modelId)) {
                return vehicleData(i);
            }
        }
        return null;
    }

    /** The indexes of the models whose brand, family, version or code hold the key. */
    private static List<Integer> search(String key) {
        List<Integer> found = new ArrayList<>();
        String k = key == null ? "" : key.trim().toUpperCase();
        for (int i = 0; i < MODELS.length; i++) {
            String[] model = MODELS[i];
            // The search runs over brand+family, family+version and model code. For example, the
            // key "1.6" matches indexes 0, 3, 8 and 9, and a blank key matches nothing.
            String text = (model[0] + model[1] + " " + model[1] + model[2] + " " + model[3]).toUpperCase();
            if (k.length() > 0 && text.contains(k)) {
                found.add(i);
            }
        }
        return found;
    }

    private static JSONObject vehicleData(int index) throws Exception {
        String[] model = MODELS[index];
        int price = Integer.parseInt(model[7]);
        return new JSONObject().put("modelId", String.valueOf(index + 1)).put("modelCode", model[3])
                .put("brandName", model[0]).put("familyName", model[1]).put("aliasName", model[1] + " " + model[2])
                .put("standardName", model[0] + model[3] + (model[5].equals("7") ? "多用途乘用车" : "轿车"))
                .put("displacement", model[4]).put("seat", model[5]).put("gearBox", model[6])
                .put("price", model[7]).put("taxPrice", model[7]).put("analogyPrice", String.valueOf(price * 100 / 117))
                .put("analogyTaxPrice", model[7]).put("markTime", model[8]).put("vehicleType", "1")
                .put("pricetype", "01").put("vehicleSource", "catalogue");
    }

    /** The families most quoted so far first, then the rest of the catalogue. */
    private JSONArray hot() {
        Map<String, Integer> quoted = new LinkedHashMap<>();
        synchronized (store) {
            for (JSONObject mq : store.multiQuotes.values()) {
                JSONObject vehicle = section(section(mq, "quoteInfo"), "vehicleInfo");
                String series = section(vehicle, "vehicleModelInfo").optString("series");
                if (series.length() > 0) {
                    quoted.put(series, (quoted.containsKey(series) ? quoted.get(series) : 0) + 1);
                }
            }
        }
        List<String> families = new ArrayList<>(quoted.keySet());
        java.util.Collections.sort(families, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Families are sorted by quote count, highest first.
                return quoted.get(b) - quoted.get(a);
            }
        });
        for (String[] model : MODELS) {
            if (!families.contains(model[1])) {
                families.add(model[1]);
            }
        }
        // The catalogue alone holds twelve distinct families, so the list always has at least
        // eight entries and subList cannot run past its end.
        return new JSONArray(families.subList(0, 8));
    }

    /** What the stored multi-quotes know of a plate: the vehicle and owner last sent with it. */
    private JSONObject known(String plate) throws Exception {
        JSONObject items = new JSONObject();
        JSONObject latest = null;
        for (JSONObject mq : store.multiQuotes.values()) {
            JSONObject vehicle = section(section(mq, "quoteInfo"), "vehicleInfo");
            if (plate.equalsIgnoreCase(vehicle.optString("plateNumber"))
                    && (latest == null || mq.optString("dateCreated").compareTo(latest.optString("dateCreated")) >= 0)) {
                latest = mq;
            }
        }
        if (latest == null) {
            return items;
        }
        JSONObject vehicle = section(section(latest, "quoteInfo"), "vehicleInfo");
        JSONObject owner = section(vehicle, "ownerInfo");
        JSONObject model = section(vehicle, "vehicleModelInfo");
        String[][] keys = {
                {"car.specific.license", vehicle.optString("plateNumber")},
                {"car.owner.name", owner.optString("personName")},
                {"car.owner.certificate", section(owner, "credential").optString("certType")},
                {"car.owner.IDNumber", section(owner, "credential").optString("certNumber")},
                {"car.specific.vin", vehicle.optString("vin")},
                {"car.specific.engineNum", vehicle.optString("engineNo")},
                {"car.specific.regDate", vehicle.optString("firstRegisterDate")},
                {"car.specific.model", model.optString("modelName")},
                {"car.model.brandName", model.optString("brand")},
                {"car.specific.ratedPassengerCapacity", model.optString("ratedPassengerCapacity")},
                {"car.specific.price", model.optString("replacementValue")}};
        for (String[] key : keys) {
            if (key[1].length() > 0) {
                items.put(key[0], key[1]);
            }
        }
        return items;
    }

    static JSONObject section(JSONObject parent, String name) {
        JSONObject child = parent == null ? null : parent.optJSONObject(name);
        return child == null ? new JSONObject() : child;
    }
}
