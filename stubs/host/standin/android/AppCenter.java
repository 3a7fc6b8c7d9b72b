/*
 * Stand-in for the companion sign-in app (package com.gemo.insurance2.activity), which signs the
 * agent in for this app: its UserInfoService answers ILoginService and sends the
 * com.gemo.insurance.api.UserInfo broadcast with the agent ("personInfo") and the session
 * ("headers"), holding the app's com.draberia.permission.msg as an app signed with its key does
 * (here it sends through the app's own context, which holds it). When nobody is signed in there,
 * the app opens its sign-in screen (LoginActivity) for a result: it signs in the configured agent
 * and answers the same extras, or, when the user backs out (cancels), nothing. This plain
 * stand-in answers one configured agent. install() does the host's part: the package is
 * installed with that screen, and its service registered, as Android does when the app is there.
 */
package standin.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gemo.insurance.api.ILoginService;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public class AppCenter extends ILoginService.Stub implements AppHost.OtherApp {
    public static final String PACKAGE = "com.gemo.insurance2.activity";

    /** The agent this app center has signed in; none when signedIn is false. */
    public boolean signedIn = true;
    public String eid = "100001";
    public String employeeNumber = "A100001";
    public String fullName = "张三";
    public String code = "A100001";
    public String mobile = "13800138000";
    public String mail = "agent@example.com";
    public String businessOffice = "4401001";
    public String plateName = "广州营业部";
    public String platform = "zzb";
    public String orgCityId = "440100";
    /** Not "2" (a formal agent): the trial check keeps asking the server. */
    public String status = "1";
    /** The user backs out of the sign-in screen instead of signing in. */
    public boolean cancelsSignIn;

    private final Context context;

    private AppCenter(Context context) {
        this.context = context;
    }

    public static AppCenter install(Application app, AppHost host) {
        AppCenter center = new AppCenter(app);
        host.installApp(PACKAGE, 1, ".LoginActivity", null, center);
        Intent bind = new Intent("com.gemo.insurance.api.UserInfoService").setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PACKAGE + ".UserInfoService"), center);
        return center;
    }

    @Override
    public String getCurrentUser(String packageName) {
        String personInfo = signedIn ? personInfo() : "";
        Intent intent = new Intent("com.gemo.insurance.api.UserInfo");
        intent.putExtra("personInfo", personInfo);
        intent.putExtra("headers", signedIn ? headers() : "");
        context.sendBroadcast(intent);
        return personInfo;
    }

    /** The sign-in screen, started for a result. */
    @Override
    public Intent handle(Intent intent) {
        if (cancelsSignIn) {
            return null;
        }
        signedIn = true;
        return new Intent().putExtra("personInfo", personInfo()).putExtra("headers", headers());
    }

    private String personInfo() {
        try {
            return new JSONObject()
                    .put("status", status)
                    .put("isLogin", "1")
                    .put("org", new JSONObject().put("businessOffice", businessOffice).put("plateName", plateName)
                            .put("platform", platform).put("orgCityId", orgCityId))
                    .put("Attributes", new JSONObject().put("code", code).put("employeeNumber", employeeNumber)
                            .put("pwd", "").put("fullName", fullName).put("eid", eid)
                            .put("mobile", mobile).put("mail", mail))
                    .toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String headers() {
        try {
            return new JSONObject().put("sid", "sid-" + eid).put("uid", eid).put("token", "token-" + eid).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
