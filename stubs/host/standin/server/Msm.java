/*
 * Part of the back-end stand-in (see StandInServer): one MSM command request, read from its form
 * fields MSM_DEVICE, MSM_APP, MSM_HEADER (CmdModule, CmdId, ...) and MSM_PARAM (k=v;... with
 * the rich data as an XML fragment in "content").
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Msm {
    public final Map<String, String> form;
    public final Map<String, String> header;
    public final Map<String, String> param;
    public final String module;
    public final String id;

    Msm(Map<String, String> form) {
        this.form = form;
        header = line(form.get("MSM_HEADER"));
        param = line(form.get("MSM_PARAM"));
        module = String.valueOf(header.get("CmdModule"));
        id = String.valueOf(header.get("CmdId"));
    }

    /** k1=v1;k2=v2 as the app's ParamLine writes it; a value may hold ';' and '=' of its own. */
    static Map<String, String> line(String value) {
        Map<String, String> map = new LinkedHashMap<>();
        if (value == null || value.isEmpty()) {
            return map;
        }
        // PayUtils.getPayStatus writes its lines by hand, each pair closed by ';'
        for (String pair : value.split(";(?=[A-Za-z_][\\w.]*=)|;$")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public String param(String name) {
        return param.get(name);
    }

    /** The "content" XML of MSM_PARAM as JSON (elements as keys, repeated ones as arrays). */
    public JSONObject content() {
        return xml(param.get("content"));
    }

    /** An XML fragment with no root, as ParamLine.getXMLValue writes it, as JSON. */
    public static JSONObject xml(String fragment) {
        if (fragment == null || fragment.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(("<r>" + fragment + "</r>").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            Object value = toJson(root);
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        } catch (Exception e) {
            throw new RuntimeException("bad content XML: " + fragment, e);
        }
    }

    private static Object toJson(Element element) throws Exception {
        NodeList children = element.getChildNodes();
        JSONObject object = new JSONObject();
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            hasElements = true;
            String name = child.getNodeName();
            Object value = toJson((Element) child);
            if (object.has(name)) {
                Object old = object.get(name);
                JSONArray array;
                if (old instanceof JSONArray) {
                    array = (JSONArray) old;
                } else {
                    array = new JSONArray().put(old);
                    object.put(name, array);
                }
                array.put(value);
            } else {
                object.put(name, value);
            }
        }
        return hasElements ? object : element.getTextContent();
    }

    @Override
    public String toString() {
        return module + "/" + id + " " + param;
    }
}
