/*
 * Part of the back-end stand-in (see StandInServer): the web pages the app shows in its web views.
 * web_server (/web/): the personal centre, whose buttons call the app's Cordova plugins
 * (ZZbAppPlugin, ZZbRequestPlugin) and which keeps the agent's profile it is sent (/web/profile);
 * crm_server (/crm/): the customer manager and policy list; the non-car host (/bb/, also under
 * /test/ and /uat/), which is also the information page: its links are the ones
 * DiverseCarInsActivity catches (home, back, refresh, PDF).
 */
package standin.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebPages implements StandInServer.Part {
    /** The profile each agent saved from the personal centre, by agent code. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    static final String SCRIPT = "<script>"
            + "function show(r){document.getElementById('out').textContent=typeof r=='string'?r:JSON.stringify(r);}"
            + "function app(action,args,ok){cordova.exec(ok||show,show,'ZZbAppPlugin',action,args);}"
            + "function post(url,params,ok){cordova.exec(ok||show,show,'ZZbRequestPlugin','execute',[url,params,{name:document.title}]);}"
            + "function triggerEvent(type,values){}function sendEvent(name){}"
            + "var GlobalPager={triggerEvent:function(type,result,code){show(result);}};"
            + "function q(name){return new URLSearchParams(location.search).get(name)||'';}"
            + "</script>";

    @Override
    public void register(StandInServer server) {
        server.route("/web/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                if (exchange.path().equals("/web/profile")) {
                    exchange.sendJson(profile(exchange.form()));
                } else if (exchange.path().equals("/web/user-center.html")) {
                    exchange.send(200, "text/html;charset=UTF-8", userCenter());
                } else {
                    exchange.send(404, "text/plain", "no such page: " + exchange.path());
                }
            }
        });
        server.route("/crm/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                exchange.send(200, "text/html;charset=UTF-8", crm());
            }
        });
        StandInServer.Route bb = new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                String path = exchange.path();
                if (path.contains("/bb/pdf/")) {
                    exchange.send(200, "application/pdf", pdf(path.substring(path.lastIndexOf('/') + 1)));
                } else {
                    exchange.send(200, "text/html;charset=UTF-8", nonCar(path.substring(0, path.indexOf("/bb/") + 4)));
                }
            }
        };
        server.route("/bb/", bb);
        server.route("/test/bb/", bb);
        server.route("/uat/bb/", bb);
    }

    /** Keeps the fields the page sends (all but the app's MSM_ lines) and answers the whole profile. */
    private JSONObject profile(Map<String, String> form) throws Exception {
        String agentCode = form.get("agentCode");
        if (agentCode == null || agentCode.isEmpty()) {
            return StandInServer.error(1, "缺少代理人编码");
        }
        profiles.putIfAbsent(agentCode, new JSONObject());
        JSONObject profile = profiles.get(agentCode);
        synchronized (profile) {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (!field.getKey().startsWith("MSM_")) {
                    profile.put(field.getKey(), field.getValue());
                }
            }
            return StandInServer.success(new JSONObject(profile.toString()));
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>" + SCRIPT
                + "</head><body><h3>" + title + "</h3>" + body + "<p id=\"out\"></p></body></html>";
    }

    private static String button(String label, String onclick) {
        return "<button onclick=\"" + onclick + "\">" + label + "</button> ";
    }

    private static String userCenter() {
        return page("个人中心", "<p>代理人：<span id=\"agent\"></span> 昵称：<span id=\"nick\"></span></p>"
                + "<input id=\"nickname\" placeholder=\"昵称\"> <input id=\"mobile\" placeholder=\"手机\">"
                + button("保存资料", "post(location.origin+'/web/profile',{agentCode:agent,nickname:val('nickname'),mobile:val('mobile')},shown)")
                + "<br>"
                + button("设置标题", "app('setAppTitle',['我的资料'])")
                + button("提示", "app('showToast',['欢迎使用个人中心'])")
                + button("底部菜单", "app('setAppBottom',['个人中心'])")
                + button("右侧菜单", "app('setHeadrRightItemVisible',['visible'])")
                + button("性别", "app('showSingleChoiceItems',['0',['男','女']])")
                + button("设备信息", "app('getDeviceInfo',[])")
                + button("SIM卡", "app('getSIMStatus',[])")
                + button("版本", "app('getPackageInfo',[])")
                + button("权限", "app('getZZBPermission',['MLD'])")
                + button("记住昵称", "app('putCache',['user','nickname',val('nickname')])")
                + button("读取昵称", "app('getCache',['user',['nickname']])")
                + button("定位", "app('getLocation',[])")
                + button("客服电话", "app('callPhone',['4000000000'])")
                + button("短信", "app('sendMessage',['4000000000','您好'])")
                + button("消息中心", "app('startActivityForResult',['com.draberia.action.fhbx.MSG_CENTER',{}])")
                + button("检查更新", "app('checkUpdate',[])")
                + button("意见反馈", "app('umengFeedback',[])")
                + button("退出登录", "app('exitApp',[true])")
                + "<script>var agent='';function val(id){return document.getElementById(id).value;}"
                + "function shown(r){var p=r.Body.Success;document.getElementById('nick').textContent=p.nickname||'';show(r);}"
                + "document.addEventListener('deviceready',function(){app('getConfig',['username'],function(c){"
                + "agent=c.username;document.getElementById('agent').textContent=agent;"
                + "post(location.origin+'/web/profile',{agentCode:agent},shown);});},false);</script>");
    }

    private static String crm() {
        return page("客户管理", "<p>代理人：<span id=\"agent\"></span></p><div id=\"list\"></div>"
                + button("客户电话", "app('callPhone',[val('phone')])")
                + button("发短信", "app('sendMessage',[val('phone'),'您的保单即将到期'])")
                + "<input id=\"phone\" placeholder=\"客户手机\">"
                + "<script>function val(id){return document.getElementById(id).value;}"
                + "document.addEventListener('deviceready',function(){"
                + "document.getElementById('agent').textContent=q('_agentCode')||q('_uuid');"
                + "if(location.hash=='#/warranty-list'){app('setAppTitle',['保单列表']);"
                + "post(q('_url'),{MSM_HEADER:'CmdType=FHBX;CmdModule=INSPOLICY;CmdId=Search;CmdVer=1.0.0',"
                + "MSM_PARAM:'uuid='+q('_uuid')+';max=20;offset=0'});}"
                + "else{app('setAppTitle',['客户管理']);}},false);</script>");
    }

    /** The non-car insurance page (with token) or, opened with only a bid, the information page. */
    private static String nonCar(String base) {
        return page("非车险", "<p id=\"who\"></p>"
                + "<a id=\"pdf\" href=\"\">保单PDF</a> <a href=\"" + base + "home\">首页</a> "
                + "<a href=\"" + base + "back\">返回</a> <a href=\"" + base + "refresh\">刷新</a>"
                + "<script>var token=q('token');document.title=token?'非车险':'资讯中心';"
                + "document.getElementById('who').textContent=token?'机构 '+q('businessOffice')+' 代理人 '+q('eid'):'机构 '+q('bid');"
                + "document.getElementById('pdf').href='" + base + "pdf/'+(q('eid')||'info')+'.pdf';</script>");
    }

    /** A one-page PDF that names the document. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 72 720 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
