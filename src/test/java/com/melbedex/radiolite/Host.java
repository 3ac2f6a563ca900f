package com.melbedex.radiolite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Does the host's part that Robolectric leaves to its caller (shared/BUILD.md, "The host"):
 * builds the activities the app starts, and creates, starts, binds and stops its services.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * A schedule in the service's shape: today (in the default zone) airs show all day, then next
     * at midnight; another day follows today in the list.
     */
    public static String schedule(String show, String next) {
        String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        return "{\"schedule\":[{\"day\":\"" + today + "\",\"events\":["
                + event(show, "00:00", "23:59") + "," + event(next, "00:00", "00:00") + "]},"
                + "{\"day\":\"Someday\",\"events\":[" + event("Other", "00:00", "23:59") + "]}]}";
    }

    private static String event(String title, String start, String end) {
        return "{\"show_id\":\"1\",\"show_time\":\"" + start + "\",\"show_time_end\":\"" + end
                + "\",\"show_title\":\"" + title + "\"}";
    }

    /** Clears the app's static state, as a new process would have it. */
    public static void newProcess(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> cls : classes) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Draws the view, and gives what was drawn. */
    public static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** Creates a bound service ahead, so that the app's bindService finds its binder. */
    public Host serve(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        services.put(cls.getName(), controller);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Runs what is due on the main looper, then stops and starts the services asked for. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                serve(controller.get().getClass());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(intent), intent).create();
                services.put(intent.getComponent().getClassName(), controller);
            }
            controller.get().onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, a second at a time. */
    public void idleFor(Duration duration) {
        idle();
        for (long s = 0; s < duration.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
        }
    }

    /** Idles until the condition holds, while other threads (OkHttp's) work; false on timeout. */
    public boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Builds the activity that the app started last, and shows it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        T activity = (T) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
