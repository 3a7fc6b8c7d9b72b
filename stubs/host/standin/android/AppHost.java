/*
 * Stand-in for the part of Android that runs the app's screens: the activity manager. Under
 * Robolectric an Activity's startActivity is only recorded, so this host takes each recorded
 * intent, resolves it against the manifest as the system would, creates the activity, keeps the
 * back stack, hands results back to the caller of startActivityForResult, and runs the main
 * looper (and its clock) while the app's background threads work. The start command and the
 * tests drive the app through it.
 */
package standin.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The intents as the app sent them, before they were resolved to their activity. */
    private final List<Intent> sentIntents = new ArrayList<>();
    /** The intents the app started for other apps (browser, dialer, installer, stand-in apps). */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private final java.util.Map<String, OtherApp> otherApps = new java.util.HashMap<>();
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> lastStartIds = new java.util.HashMap<>();
    private int serviceStartId;
    private File screenDir;
    private int screenCount;

    /** Saves a PNG of each screen that comes up into dir (the start command does). */
    public AppHost savingScreensTo(File dir) {
        screenDir = dir;
        dir.mkdirs();
        return this;
    }

    /** Starts the manifest's (first) launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo first = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(first.activityInfo.packageName, first.activityInfo.name);
        return start(intent, -1);
    }

    /** Starts an activity from outside the app (a notification, another app, a test). */
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for ms of its time (and at least as long in real time), following its screens. */
    public AppHost run(long ms) {
        long end = System.currentTimeMillis() + ms;
        long steps = 0;
        do {
            step();
            steps++;
        } while (System.currentTimeMillis() < end || steps * 50 < ms);
        return this;
    }

    /** Runs the app until the top screen is of the given class, or fails after timeoutMs. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            Activity top = top();
            if (cls.isInstance(top)) {
                return (T) top;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + timeoutMs + " ms for " + cls.getSimpleName()
                        + ", top is " + (top == null ? "none" : top.getClass().getSimpleName()));
            }
        }
    }

    /** Runs the app until the condition holds, or fails after timeoutMs. */
    public void until(String what, long timeoutMs, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + timeoutMs + " ms for " + what);
            }
            step();
        }
    }

    /** One turn of the main looper: queued work, 50 ms of timers, new and finished screens. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        followStartedActivities();
        followStartedServices();
        closeFinishedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void followStartedActivities() {
        while (true) {
            Intent intent;
            int requestCode = -1;
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next == null) {
                    return;
                }
                intent = next.intent;
                requestCode = next.requestCode;
            } else {
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    return;
                }
            }
            start(intent, requestCode);
        }
    }

    /** Runs each service the app starts, as the system does, one instance per class. */
    @SuppressWarnings("unchecked")
    private void followStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null || info.serviceInfo == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            // A service that stopped itself is destroyed only here, when its class is next
            // started, and stopService is not followed at all. Android destroys it at once, so
            // here it stays in services until then.
            if (controller != null && stoppedItself(controller)) {
                // it called stopSelf() (or stopSelf(id) of its latest start): the system destroyed it
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName(), true, app.getClassLoader());
                    controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                services.put(component.getClassName(), controller);
            }
            // Start ids come from one counter shared by all services, so one service's ids can
            // skip numbers. Android counts them per service, from 1.
            controller.withIntent(intent).startCommand(0, ++serviceStartId);
            lastStartIds.put(component.getClassName(), serviceStartId);
        }
    }

    private boolean stoppedItself(ServiceController<? extends Service> controller) {
        org.robolectric.shadows.ShadowService shadow = shadowOf(controller.get());
        return shadow.isStoppedBySelf() && (shadow.getStopSelfId() <= 0
                || shadow.getStopSelfId() == lastStartIds.get(controller.get().getClass().getName()));
    }

    /** A service the app started, to look at what it did. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            toOtherApps.add(intent);
            OtherApp other = otherApp(intent);
            Intent answer = other == null ? null : other.handle(intent);
            if (other != null && requestCode >= 0) {
                // started for a result: the other app's screen came and went; its answer is the result
                ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
                caller.pause().stop();
                shadowOf(caller.get()).receiveResult(intent,
                        answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
                caller.restart().resume().visible();
            } else if (answer != null) {
                return start(answer, -1);
            }
            return top();
        }
        int launchMode = launchMode(cls);
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // singleInstance is handled as singleTask in this one stack, while Android gives it a task
        // of its own. Task flags such as NEW_TASK and CLEAR_TASK are not looked at.
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!cls.isInstance(stack.get(i).get()) || stack.get(i).get().isFinishing()) {
                continue;
            }
            if (singleTask || (singleTop && i == stack.size() - 1) || (clearTop && singleTop)) {
                // the running instance gets the intent, with what was above it cleared
                boolean resumed = i == stack.size() - 1;
                while (stack.size() > i + 1) {
                    destroyTop();
                }
                ActivityController<? extends Activity> existing = stack.get(i);
                if (resumed) {
                    existing.pause().newIntent(intent).resume();
                } else {
                    existing.newIntent(intent).restart().resume().visible();
                }
                return existing.get();
            }
            if (clearTop) {
                while (stack.size() > i) {
                    destroyTop();
                }
            }
            break;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        // the activity gets a copy: resolving sets the copy's class, and the result is matched to the sent intent
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent)).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        sentIntents.add(intent);
        saveScreen(controller.get());
        return controller.get();
    }

    private int launchMode(Class<? extends Activity> cls) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Another app on the phone (a stand-in) that takes the intents the app starts for it. */
    public interface OtherApp {
        /**
         * Handles an intent started for this app; answers with an intent to start back, or null.
         * Started for a result, the answer is the result's data (RESULT_OK), and null a cancel.
         */
        Intent handle(Intent intent);
    }

    /** Installs another app that takes the intents matching the filter, as its activity would. */
    public void installApp(String packageName, int versionCode, IntentFilter filter, OtherApp other) {
        installApp(packageName, versionCode, ".Main", filter, other);
    }

    /** The same, naming its activity (after the package) for intents that name it; filter may be null. */
    public void installApp(String packageName, int versionCode, String activity, IntentFilter filter, OtherApp other) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        if (filter != null) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        otherApps.put(packageName, other);
    }

    private OtherApp otherApp(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : otherApps.get(info.activityInfo.packageName);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null
                    || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName(), true, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void closeFinishedActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> controller = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            Intent sent = sentIntents.remove(i);
            if (wasTop) {
                controller.pause().stop();
            }
            controller.destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                // The result goes to the screen now below, which may not be the one that asked,
                // and a screen finished while not on top hands back no result. Android returns it
                // to the requester either way.
                if (requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(back.get()).receiveResult(sent, finished.getResultCode(),
                            finished.getResultIntent());
                }
                back.restart().resume().visible();
            }
        }
    }

    private void destroyTop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
        sentIntents.remove(sentIntents.size() - 1);
        if (!controller.get().isFinishing()) {
            controller.get().finish();
        }
        controller.pause().stop().destroy();
    }

    /** Leaves every screen and stops every service, as the system does when the app's task goes away. */
    public void close() {
        while (!stack.isEmpty()) {
            destroyTop();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** A PNG of the screen as it is now (a page it shows after it came up), when saving screens. */
    public void saveScreen(Activity activity) {
        if (screenDir == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screenDir, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
