/*
 * Part of the back-end stand-in (see StandInServer): the agent's issued policies.
 * INSPOLICY/Search pages through QuoteStore.policies (keys in RECORDS.md); the detail
 * of a policy is its enquiry, which QUOTE/Get answers.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PolicyCommands implements StandInServer.Part {

    @Override
    public void register(final StandInServer server) {
        server.command("INSPOLICY/Search", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return search(server.part(QuoteStore.class), request);
            }
        });
    }

    private JSONObject search(QuoteStore store, Msm request) throws Exception {
        String name = request.param("insuredName");
        String plate = request.param("carLicense");
        String bizId = request.param("bizTransactionId");
        String from = request.param("dateCreated");
        String to = request.param("dateCreatedTo");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject policy : store.policies.values()) {
            String day = policy.optString("dateCreated");
            day = day.length() > 10 ? day.substring(0, 10) : day;
            if (policy.optString("uuid").equals(request.param("uuid"))
                    && contains(policy.optString("insuredName"), name)
                    && contains(policy.optJSONObject("carInstance") == null ? "" : policy.getJSONObject("carInstance").optString("carLicense"), plate)
                    && (empty(bizId) || Arrays.asList(bizId.split(",")).contains(policy.optString("bizTransactionId")))
                    && (empty(from) || day.compareTo(from) >= 0)
                    && (empty(to) || day.compareTo(to) <= 0)) {
                found.add(policy);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("dateCreated").compareTo(a.optString("dateCreated"));
            }
        });
        int max = request.param("max") == null ? found.size() : Integer.parseInt(request.param("max"));
        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + max; i++) {
            page.put(found.get(i));
        }
        JSONObject result = new JSONObject().put("max", max).put("offset", String.valueOf(offset))
                .put("insPolicyTotal", found.size()).put("insPolicyInstance", page);
        return StandInServer.ok(new JSONObject().put("reponseData",
                new JSONObject().put("reponseData", new JSONObject().put("queryResult", result))));
    }

    private static boolean contains(String value, String part) {
        return empty(part) || value.contains(part);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
