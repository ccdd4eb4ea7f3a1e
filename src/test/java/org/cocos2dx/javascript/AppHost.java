package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host that the engine would be: runs AppActivity, calls the game script's static methods by name, and runs the
 * main looper, whose clock moves ahead while background work goes on in real time.
 */
public class AppHost {
    private static final Pattern TOKEN = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"|(\\S+)");

    private final AppActivity activity;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream original;

    private AppHost(AppActivity activity) {
        this.activity = activity;
    }

    public static AppHost start() {
        return new AppHost(Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /**
     * Gives the static fields of the given classes their first values (null, false) again, as a new process would:
     * Robolectric keeps them from one test to the next.
     */
    public static void resetStatics(Class<?>... classes) {
        for (Class<?> cls : classes) {
            for (Field field : cls.getDeclaredFields()) {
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
        if (tokens.size() < 2) {
            System.out.println("# " + line + ": expected <class> <method> [arguments]");
            return;
        }
        try {
            Class<?> cls = Class.forName(tokens.get(0));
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
            System.out.println("# " + line + ": " + e.getCause());
        } catch (Exception e) {
            System.out.println("# " + line + ": " + e);
        }
        settle(1500);
    }

    /** Runs the main looper for the given real time, moving its clock ahead ten times as fast. */
    public void settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts keeping what is printed (what reaches evalString) while still printing it. */
    public AppHost capture() {
        original = System.out;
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
            if (Activity.class.isAssignableFrom(type) || Context.class.isAssignableFrom(type)) {
                args[i] = activity;
                continue;
            }
            String value = given.get(next++);
            if (type == int.class) {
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
            tokens.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
        }
        return tokens;
    }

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
