/*
 * Part of the back-end stand-in (see StandInServer): login, configuration and system commands.
 * DEPLOY/Config points every server code at this stand-in and gates the app's version (the
 * in-app password login AGENTS/Login answers the same configuration);
 * ATM/GetFunctionAPI grants the function permissions; AGENTS/remaining is the trial check's
 * server, and it always refuses: the trial check stays in force. /download/ serves the update file
 * that DEPLOY/Config names, once a test or the start command has put one there, and 404 else.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginCommands implements StandInServer.Part {
    public static final String UPDATE_PATH = "/download/app.apk";
    /** The app versions this server accepts; the app's own versionCode is 3468. */
    public int minVersionCode = 3400;
    public int maxVersionCode = 3468;
    /** The function modules granted to the agent (module_id -> name). */
    public final JSONArray functions = new JSONArray();
    /** The agents' login passwords (AGENTS/Login), by user (the sign-in app's employeeNumber). */
    public final java.util.Map<String, String> passwords = new java.util.concurrent.ConcurrentHashMap<>();
    /** Push user ids bound by BAE/BindChannelId, by agent code. */
    public final java.util.Map<String, String> channels = new java.util.concurrent.ConcurrentHashMap<>();
    /** The update file (the app's new APK) at DEPLOY/Config's downloadURL; none until a caller puts one. */
    public volatile byte[] update;

    private StandInServer server;

    public LoginCommands() {
        grant("MLD", "免录单");
        passwords.put("A100001", "123456");
    }

    public void grant(String moduleId, String name) {
        try {
            functions.put(new JSONObject().put("name", name).put("module_id", moduleId)
                    .put("functional_count_status", 1).put("Functional_status", 1)
                    .put("above_status", 0).put("stop_remark", "").put("providerCount", 0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.command("DEPLOY/Config", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return StandInServer.success(config());
            }
        });
        server.command("AGENTS/Login", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                String user = request.param("user");
                String password = passwords.get(String.valueOf(user));
                if (password == null || !password.equals(request.param("password"))) {
                    return StandInServer.error(4011, "用户名或密码错误");
                }
                return StandInServer.ok(new JSONObject().put("ConfigInfo", config())
                        .put("Auth", new JSONObject().put("Token", "token-" + user)));
            }
        });
        server.command("ATM/GetFunctionAPI", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) {
                return StandInServer.success(functions.toString());
            }
        });
        server.command("BAE/BindChannelId", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) {
                channels.put(String.valueOf(request.param("agentCode")), String.valueOf(request.param("userId")));
                return StandInServer.success("true");
            }
        });
        server.command("SYS/Index", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) {
                return StandInServer.success("true");
            }
        });
        server.command("AGENTS/remaining", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                return StandInServer.success(new JSONObject().put("result", new JSONObject()
                        .put("status", "0")
                        .put("message", "试用期已结束，请成为正式代理人后再操作")
                        .put("options", new JSONObject().put("option",
                                new JSONObject().put("action", "forbid").put("display", "我知道了")))));
            }
        });
        server.route("/download/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                byte[] apk = update;
                if (apk == null || !UPDATE_PATH.equals(exchange.path())) {
                    exchange.send(404, "text/plain", "no such file: " + exchange.path());
                    return;
                }
                exchange.send(200, "application/vnd.android.package-archive", apk);
            }
        });
    }

    private JSONObject config() throws Exception {
        return new JSONObject()
                .put("serverSettingModels", servers())
                .put("clientSettingModels", new JSONArray().put(new JSONObject()
                        .put("systemPlatform", "android")
                        .put("minVersionCode", minVersionCode).put("maxVersionCode", maxVersionCode)
                        .put("minVersion", "V" + minVersionCode).put("maxVersion", "V" + maxVersionCode)
                        .put("minVersionTip", "当前版本过低，请升级后使用")
                        .put("maxVersionTip", "当前版本不可用，请安装正式版本")
                        .put("downloadURL", server.url(UPDATE_PATH))));
    }

    private JSONArray servers() throws Exception {
        String[][] codes = {
                {"zzb", "/msm"}, {"img", "/album/"}, {"jf", "/integral/"}, {"im", "127.0.0.1"},
                {"atm", "/atm"}, {"API", "/form/"}, {"web", "/web/"}, {"crm", "/crm/"},
                {"query", "/query"}, {"crm_rest", "/crm/rest"}, {"bestpay_server", "/bestpay"},
                {"img_tq", "/imgtq"}, {"img_bucket", "bucket"}, {"verdict_server", "/verdict"},
                {"qunabao", "/qunabao"}, {"pay_qunabao", "/payqunabao"}};
        JSONArray servers = new JSONArray();
        for (String[] code : codes) {
            String url = code[1].startsWith("/") ? server.url(code[1]) : code[1];
            servers.put(new JSONObject().put("serverCode", code[0]).put("serverURL", url));
        }
        return servers;
    }
}
