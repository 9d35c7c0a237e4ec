package com.qihoo360.kouxin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Where Robolectric, the app's host here, behaves otherwise than the phone, these shadows make it
 * behave as the phone does (robolectric.properties).
 *
 * The phone's own tabs: Robolectric's shadows of TabActivity,
 * ActivityGroup, TabHost and its TabSpec keep the tabs in a list and start no tab's screen: these
 * shadows change nothing, so the framework's tab code runs. Its LocalActivityManager would start
 * each tab's screen through parts of the phone Robolectric lacks; TabScreens starts them as
 * Robolectric starts any screen, as children of the tab activity, and passes on its lifecycle.
 */
public class HostShadows {
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabScreens {
        @RealObject
        LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();
        private final Set<String> running = new HashSet<>();
        private String current;
        private boolean resumed;

        private void resume(String id) {
            if (id != null && running.add(id)) {
                screens.get(id).resume();
            }
        }

        private void pause(String id) {
            if (id != null && running.remove(id)) {
                screens.get(id).pause();
            }
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            ActivityController<? extends Activity> c = screens.get(id);
            // Another screen under the same id is closed for the new one, as on the phone.
            if (c != null && !c.get().getIntent().filterEquals(intent)) {
                pause(id);
                c.stop().destroy();
                c = null;
            }
            if (c == null) {
                Activity parent = (Activity) field(LocalActivityManager.class, "mParent").get(real);
                c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent);
                Activity child = c.get();
                Shadows.shadowOf(child).setParent(parent);
                Application.ActivityLifecycleCallbacks asChild = new ParentSetter(child, parent);
                RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(asChild);
                c.create().start().postCreate(null);
                RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(asChild);
                screens.put(id, c);
            }
            if (!id.equals(current)) {
                pause(current);
            }
            current = id;
            if (resumed) {
                resume(id);
            }
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : screens.get(current).get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = screens.get(id);
            return c == null ? null : c.get();
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            resume(current);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            pause(current);
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> c : screens.values()) {
                c.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : screens.values()) {
                c.destroy();
            }
            screens.clear();
            running.clear();
        }
    }

    /**
     * Each delivery of a broadcast with its own result, as on the phone. Robolectric leaves an
     * ordered broadcast's finished result on the receiver, and finishes it again when that
     * receiver next gets a plain broadcast.
     */
    @Implements(BroadcastReceiver.class)
    public static class FreshResults extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            try {
                super.onReceive(context, intent, abort);
            } finally {
                real.setPendingResult(null);
            }
        }
    }

    /**
     * The phone divides a long SMS into parts of 160 characters of plain text, or 70 of others;
     * Robolectric would ask a telephony service it lacks.
     */
    @Implements(SmsManager.class)
    public static class PhoneSms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            int size = text.chars().allMatch(c -> c < 128) ? 160 : 70;
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i == 0 || i < text.length(); i += size) {
                parts.add(text.substring(i, Math.min(text.length(), i + size)));
            }
            return parts;
        }
    }

    /** Makes the child a child before its onCreate, as the framework's attach does. */
    static class ParentSetter implements Application.ActivityLifecycleCallbacks {
        final Activity child, parent;

        ParentSetter(Activity child, Activity parent) {
            this.child = child;
            this.parent = parent;
        }

        @Override
        public void onActivityPreCreated(Activity a, Bundle state) {
            if (a == child) {
                try {
                    field(Activity.class, "mParent").set(a, parent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public void onActivityCreated(Activity a, Bundle s) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle s) {}
        public void onActivityDestroyed(Activity a) {}
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
