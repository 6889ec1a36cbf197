package com.mivorio.dev86290.app221307;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for runs and tests: each service intent the app starts reaches the app's
 * real service (one instance a class, as Android keeps it), each bind is connected to that
 * service, and the main looper idles.
 */
final class AppHost {
    private static final String PKG = "com.mivorio.dev86290.app221307";
    /**
     * Keyed by class name, with one controller for each service class, as a device keeps one
     * instance.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The last start id given to each class. deliver compares it with the id a service stopped
     * itself at.
     */
    private static final Map<Class<?>, Integer> startIds = new HashMap<>();
    /**
     * Bound services are never torn down by deliver, however they stop themselves.
     */
    private static final Set<Class<?>> bound = new HashSet<>();
    private static Application app;

    private AppHost() {
    }

    /** Starts an activity with its services wired, and lets it settle. */
    static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        wire();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Lets posts made during setup, and the services they start, run before the controller is
        // returned.
        pump(300);
        return controller;
    }

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> cls) {
        wire();
        ServiceController<? extends Service> controller = services.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls.getName(), controller);
        }
        return (T) controller.get();
    }

    /** Delivers started services and idles the main looper for the given time. */
    static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Steps at least once, and once more after the deadline, so work posted in the last step
        // still runs.
        do {
            step();
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Pumps until the condition holds; false when it did not within the timeout. */
    static boolean pumpUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked first, so one that already holds returns true without a step.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        Intent intent;
        // Draining again after each delivery picks up services that a delivered service starts in
        // turn.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
        }
        // The host's clock moves on by the time waited, so that delayed posts run as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("Service Intent must be explicit: " + intent);
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> running = services.get(cls.getName());
            // A service that stopped itself, by stopSelf() or at its last start id, is gone on a
            // device unless something is bound to it: the next start makes a new one.
            if (running != null && !bound.contains(cls) && shadowOf(running.get()).isStoppedBySelf()
                    && (shadowOf(running.get()).getStopSelfId() == 0 || shadowOf(running.get()).getStopSelfId() == startIds.get(cls))) {
                running.destroy();
                services.remove(cls.getName());
            }
            service(cls);
            // Start ids count from 1 for each class, as on a device.
            startIds.merge(cls, 1, Integer::sum);
            services.get(cls.getName()).withIntent(intent).startCommand(0, startIds.get(cls));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the bound services once for this application and connects the app's binds. */
    private static void wire() {
        Application current = RuntimeEnvironment.getApplication();
        // A new test has a new Application, and this resets all host state. Within one, wiring
        // happens once.
        if (current == app) {
            return;
        }
        app = current;
        services.clear();
        startIds.clear();
        bound.clear();
        // A device has its external storage mounted; the host's default is "removed".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache first: the audio service binds to it as it is created.
        bindable(AudioCacheService.class, PKG + ".AudioCache.action.START", null);
        bindable(AudioService.class, PKG + ".audio.action.START", PKG + ".audio.action.PLAY", null);
    }

    private static void bindable(Class<? extends Service> cls, String... actions) {
        // The class is marked bound before it is created, so deliver never destroys it.
        bound.add(cls);
        Service service = service(cls);
        ComponentName name = new ComponentName(app, cls);
        for (String action : actions) {
            Intent intent = new Intent(action, null, app, cls);
            // Every bind with one of these actions gets this same service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
    }

    /** What the screen shows: its action bar title, then each visible text and image, list rows included. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        CharSequence title = activity.getTitle();
        // A Sherlock screen shows its support action bar's title, not the activity title.
        if (activity instanceof SherlockListActivity) {
            title = ((SherlockListActivity) activity).getSupportActionBar().getTitle();
        } else if (activity instanceof SherlockActivity) {
            title = ((SherlockActivity) activity).getSupportActionBar().getTitle();
        }
        out.append("[action bar] ").append(title).append('\n');
        describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An AdapterView is checked before ViewGroup, so a list is read through its adapter, not
        // its current children.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // A row on the screen is shown as it stands; one off the screen as the adapter makes it.
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                describe(shown != null ? shown : list.getAdapter().getView(i, null, list), row);
                // A row's lines are joined with '|' so each row stays on one output line.
                out.append("[row ").append(i).append("] ").append(row.toString().trim().replace('\n', '|')).append('\n');
            }
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            // An empty image view holds no drawable, or one without a bitmap and so without a size.
            if (image != null && image.getIntrinsicWidth() > 0) {
                out.append("[image ").append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append("]\n");
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(view.isClickable() ? "[button] " : "").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
