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
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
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

    /** Runs the app for about ms of its time, following the screens it opens and closes. */
    public AppHost run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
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
            if (controller == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName(), true, app.getClassLoader());
                    controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++serviceStartId);
        }
    }

    /** A service the app started, to look at what it did. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            // an app that isn't installed here (browser, dialer, installer...): nothing opens
            return top();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (cls.isInstance(stack.get(i).get())) {
                    while (stack.size() > i) {
                        destroyTop();
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        saveScreen(controller.get());
        return controller.get();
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
            if (wasTop) {
                controller.pause().stop();
            }
            controller.destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(back.get()).receiveResult(activity.getIntent(), finished.getResultCode(),
                            finished.getResultIntent());
                }
                back.restart().start().resume().visible();
            }
        }
    }

    private void destroyTop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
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

    private void saveScreen(Activity activity) {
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
