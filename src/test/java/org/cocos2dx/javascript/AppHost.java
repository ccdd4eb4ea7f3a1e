package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.AppIdDecoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import sdkserver.SdkServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host that the engine and the system would be: starts the SDK's server stand-in, runs AppActivity, calls the game
 * script's static methods by name, runs the main looper (whose clock moves ahead while background work goes on in real
 * time), starts the activities that the app asks for and hands their results back. Besides script calls it takes
 * `tap <view id name>`, `type <view id name> <text>` and `back`, acted on the newest window that holds the view.
 */
public class AppHost {
    /** The game's SDK init, with an app id made as the game's is: the SDK's settings encoded by AppIdDecoder. */
    public static final String INIT_SDK = "org.cocos2dx.javascript.ad.OhayooAdManager initOhayooAdSDK "
            + AppIdDecoder.encode("{\"appID\":\"215017\",\"ad_appID\":\"5104213\"}") + " Game";
    /**
     * A token is either a double-quoted run with backslash escapes or a run of non-space
     * characters. `type code "a b"` gives [type, code, a b].
     */
    private static final Pattern TOKEN = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"|(\\S+)");

    private final ActivityController<AppActivity> controller;
    private final AppActivity activity;
    private final List<Launched> launched = new ArrayList<>();
    private final List<Intent> elsewhere = new ArrayList<>();
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    /**
     * Stays null until capture, and release restores System.out only then.
     */
    private PrintStream original;

    private static class Launched {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        /**
         * -1 when the activity was not started for a result; no result is handed back for it.
         */
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private AppHost(ActivityController<AppActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static AppHost start() {
        SdkServer.start();
        grantDeclaredPermissions();
        // Robolectric decodes no media: the device's player takes each source as one second long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new AppHost(Robolectric.buildActivity(AppActivity.class).setup());
    }

    /** The user leaves the game for another app: the process goes to the background and the game's activity stops. */
    public void background() {
        // Importance changes before the lifecycle calls, so code reacting to onStop already sees
        // the process in the background.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
    }

    /** The user comes back to the game. */
    public void foreground() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().resume();
    }

    private static void setImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        // Replaces the whole process list with this one process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The app is installed with the permissions its manifest asks for already granted, as `adb install -g` does. */
    private static void grantDeclaredPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is still running. */
    public Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity a = launched.get(i).controller.get();
            // Newest first. When every launched activity is finishing or destroyed, the main
            // activity counts as the top.
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return activity;
    }

    /**
     * Gives the static fields of the given classes their first values (null, false) again, as a new process would:
     * Robolectric keeps them from one test to the next.
     */
    public static void resetStatics(Class<?>... classes) {
        for (Class<?> cls : classes) {
            for (Field field : cls.getDeclaredFields()) {
                // Final fields are left alone. Only boolean fields get false; every other type
                // gets null.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public AppActivity activity() {
        return activity;
    }

    /** Calls one line of the script, `<class> <static method> [arguments]`, then runs the looper for a while. */
    public void call(String line) {
        List<String> tokens = split(line);
        // These words are checked before any class lookup, so a class named tap, type or back can
        // never be called.
        if (!tokens.isEmpty() && (tokens.get(0).equals("tap") || tokens.get(0).equals("type") || tokens.get(0).equals("back"))) {
            act(line, tokens);
            settle(1500);
            return;
        }
        // Printed and dropped without settling.
        if (tokens.size() < 2) {
            System.out.println("# " + line + ": expected <class> <method> [arguments]");
            return;
        }
        try {
            Class<?> cls = Class.forName(tokens.get(0));
            // The first public static method with that name and that count of non-Context
            // parameters wins when overloads tie.
            Method method = find(cls, tokens.get(1), tokens.size() - 2);
            if (method == null) {
                System.out.println("# " + line + ": no public static method " + tokens.get(1) + " taking " + (tokens.size() - 2) + " arguments");
                return;
            }
            Object result = method.invoke(null, arguments(method, tokens.subList(2, tokens.size())));
            if (method.getReturnType() != void.class) {
                System.out.println("# " + tokens.get(1) + " returned " + result);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("# " + line + ": no class " + tokens.get(0));
        } catch (InvocationTargetException e) {
            // The method's own exception is printed, not the reflective wrapper.
            System.out.println("# " + line + ": " + e.getCause());
        } catch (Exception e) {
            System.out.println("# " + line + ": " + e);
        }
        // Every invoked line settles 1.5 s, whether or not it threw.
        settle(1500);
    }

    private void act(String line, List<String> tokens) {
        if (tokens.get(0).equals("back")) {
            top().onBackPressed();
            return;
        }
        View view = tokens.size() > 1 ? findView(tokens.get(1)) : null;
        if (view == null) {
            System.out.println("# " + line + ": no view shown with that id");
        } else if (tokens.get(0).equals("tap")) {
            view.performClick();
        } else {
            // `type` with no text clears the field.
            textField(view).setText(tokens.size() > 2 ? tokens.get(2) : "");
        }
    }

    /** The view itself when it shows text, else the first text field inside it (a code input of cells, say). */
    private static TextView textField(View view) {
        if (view instanceof TextView || !(view instanceof android.view.ViewGroup)) {
            return (TextView) view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.widget.EditText) {
                return (TextView) group.getChildAt(i);
            }
        }
        return null;
    }

    /** Finds a shown view by its id name, in the newest window first (dialogs are windows of their own). */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // 0 means the name is not an id in the app's resources.
        if (id == 0) {
            return null;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            // A copy, so windows added or removed during the search don't disturb it. The newest
            // window is last, hence the backward loop.
            List<View> roots = new ArrayList<>((List<View>) field.get(instance));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = roots.get(i).findViewById(id);
                // A view hidden in a newer window is skipped, so a shown one in an older window
                // can still be found.
                if (found != null && found.isShown()) {
                    return (T) found;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Starts the activities the app asked for, and ends the finished ones, handing their results back. */
    private void hostActivities() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Taken from the main activity in step with each started intent. A null here means the
            // intent was not started for a result.
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            Activity caller = top();
            // Intents with no component, or aimed at another package, are kept for
            // startedElsewhere and never run.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                elsewhere.add(next);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
                // Recorded before setup, so an activity that finishes during its own setup is
                // still ended and answered below.
                launched.add(new Launched(controller, caller, next, forResult == null ? -1 : forResult.requestCode));
                controller.setup();
            } catch (ClassNotFoundException e) {
                System.out.println("# no activity " + next.getComponent().getClassName());
            }
        }
        for (Launched l : new ArrayList<>(launched)) {
            Activity a = l.controller.get();
            // Only finishing, not yet destroyed activities are torn down, so each is handled once.
            // Destroyed ones stay in the list and top skips them.
            if (a.isFinishing() && !a.isDestroyed()) {
                l.controller.pause().stop().destroy();
                // The result goes back only when one was asked for and the caller still lives.
                if (l.requestCode >= 0 && !l.caller.isDestroyed()) {
                    shadowOf(l.caller).receiveResult(l.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
            }
        }
    }

    /** The intents the app sent to other apps (or to no app in particular), oldest first. */
    public List<Intent> startedElsewhere() {
        return elsewhere;
    }

    /** Runs the main looper for the given real time, moving its clock ahead ten times as fast. */
    public void settle(long realMillis) {
        settleUntil(() -> false, realMillis);
    }

    /**
     * Runs the looper until the condition holds, for at most the given real time (a loaded machine needs more than
     * the 1.5 s a line gets); returns whether it held.
     */
    public boolean settleUntil(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            // Checked before the first idle and once more after the deadline, so a condition
            // already true costs no looper time.
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            hostActivities();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and reports the condition as not held.
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Starts the SDK as the game does, agrees to the privacy policy, and waits for the init's success. */
    public void initSdk() {
        call(INIT_SDK);
        // Neither wait here asserts. A missing button only shows as the tap's printed "no view"
        // line.
        settleUntil(() -> findView("lg_privacy_policy_agree") != null, 30000);
        call("tap lg_privacy_policy_agree");
        awaitOutput("AdProxyListen({\"status\":\"InitSDK\",\"param\":\"1\"})");
    }

    /** Waits (up to 30 s of real time) until the printed output holds the text; returns the output. */
    public String awaitOutput(String text) {
        settleUntil(() -> output().contains(text), 30000);
        return output();
    }

    /** Starts keeping what is printed (what reaches evalString) while still printing it. */
    public AppHost capture() {
        original = System.out;
        // Autoflush, so printed text reaches the capture as soon as each line ends.
        System.setOut(new PrintStream(new TeeStream(original, captured), true));
        return this;
    }

    public String output() {
        return captured.toString();
    }

    public void release() {
        if (original != null) {
            System.setOut(original);
        }
    }

    private static Method find(Class<?> cls, String name, int given) {
        // getMethods gives public methods only, inherited ones included.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && stringParameters(m) == given) {
                return m;
            }
        }
        return null;
    }

    private static int stringParameters(Method m) {
        int count = 0;
        for (Class<?> type : m.getParameterTypes()) {
            // Counts only what the script must supply; Context parameters are filled by the host.
            if (!Context.class.isAssignableFrom(type)) {
                count++;
            }
        }
        return count;
    }

    private Object[] arguments(Method method, List<String> given) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // Every Context parameter, Activity or not, gets the main activity, not the top one.
            if (Activity.class.isAssignableFrom(type) || Context.class.isAssignableFrom(type)) {
                args[i] = activity;
                continue;
            }
            // find has matched the count of non-Context parameters, so one given token is consumed
            // per such parameter.
            String value = given.get(next++);
            if (type == int.class) {
                // A token that fails to parse throws here, and call prints it as the line's error.
                args[i] = Integer.parseInt(value);
            } else if (type == float.class) {
                args[i] = Float.parseFloat(value);
            } else if (type == boolean.class) {
                args[i] = Boolean.parseBoolean(value);
            } else {
                args[i] = value;
            }
        }
        return args;
    }

    static List<String> split(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            // A backslash keeps the character after it: "a\"b" gives a"b.
            tokens.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
        }
        return tokens;
    }

    /**
     * Only the single-byte write is overridden, so every write reaches both streams one byte at a
     * time, the original first.
     */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
