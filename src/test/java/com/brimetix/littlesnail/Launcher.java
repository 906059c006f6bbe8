package com.brimetix.littlesnail;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import device.PhoneContacts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

/**
 * The README's start command: plays the phone and the user. Robolectric makes the manifest's Application, then this
 * starts the MAIN/LAUNCHER activity and follows every activity that is started or finished, and every service that is
 * started or stopped, as Android would. Steps come from the system property "steps" (separated by ";"):
 * tap:ID_OR_TEXT (a shown view, or a list's item by its text), hold:ID_OR_TEXT (a long press), touch:ID=X,Y[,X2,Y2]
 * (a finger on the view at X,Y in its pixels, moved to X2,Y2), type:ID=TEXT, back (the back key; it closes another
 * app's screen that the top screen waits for, answering RESULT_CANCELED), wait:MS,
 * start:CLASS[?key=value&key=value][|DATA_URI], relaunch (closes every screen and starts the launcher again),
 * sms:ID=PHONE (types the code the phone got by SMS), server:ACTION[?key=value&...] (asks the server stand-in's back
 * office, /admin/ACTION), scan:TEXT (holds a code before the camera), js:METHOD[=ARG] (calls the top screen's
 * AppInterface as a page's script would, and prints what it answers and the page it loads), contacts (prints the
 * phone's contacts), broadcast:ACTION[?key=value&...] (a broadcast from another app or the push service),
 * pick:PATH,PATH (answers the top screen's last request for images, as the image picker would; to the camera app's
 * request it writes the first picture to the asked output, as the camera would), grant / deny (answers
 * the permissions the top screen asked for last, as the user would in the system's dialog). With the system property
 * "server" (the stand-in's address) the app's own setting is pointed at it first, as DebugActivity would.
 * After each step it prints the top activity and the texts it shows, and writes target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {Launcher.StartedTogether.class, Launcher.AsOnAPhone.class})
public class Launcher {
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** Permissions that the system grants together: asking for one of a group already granted needs no dialog. */
    private static final List<List<String>> GROUPS = List.of(
            List.of(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS),
            List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
            List.of(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS),
            List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
    /** The task's screens, the top first; screens started together wait uncreated under the last of them. */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final String server = System.getProperty("server");
    private final Set<Intent> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Activity, Waiting> requests = new HashMap<>();
    /** Permission requests that wait for the user's answer, the newest first. */
    private final Deque<Waiting> asked = new ArrayDeque<>();
    /** The screen waiting for another app's answer (the image picker, the camera). */
    private Waiting external;
    /** Where the camera app that the waiting screen asked is to write its picture (null for the image picker). */
    private Uri externalOutput;

    private static class Waiting {
        final Activity activity;
        final int request;
        final String[] permissions;

        Waiting(Activity activity, int request, String[] permissions) {
            this.activity = activity;
            this.request = request;
            this.permissions = permissions;
        }
    }

    private static class Screen {
        final Intent intent;
        ActivityController<? extends Activity> controller;

        Screen(Intent intent) {
            this.intent = intent;
        }
    }

    /** The screens started together (startActivities), the last one on top. */
    private static final List<Intent[]> batches = new ArrayList<>();

    /** Remembers the screens that a receiver or service starts together. */
    @Implements(className = "android.app.ContextImpl")
    public static class StartedTogether extends ShadowContextImpl {
        @RealObject
        private Object context;

        @Implementation
        protected void startActivities(Intent[] intents, Bundle options) {
            batches.add(intents.clone());
            reflector(ContextDirect.class, context).startActivities(intents, options);
        }
    }

    @ForType(className = "android.app.ContextImpl", direct = true)
    interface ContextDirect {
        void startActivities(Intent[] intents, Bundle options);
    }

    /**
     * A screen as on a phone: the back key on a screen that does not take it itself finishes the screen through its
     * own finish(), and the screens it starts together are remembered.
     */
    @Implements(Activity.class)
    public static class AsOnAPhone extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            realActivity.finish();
        }

        @Implementation
        protected void startActivities(Intent[] intents, Bundle options) {
            batches.add(intents.clone());
            reflector(ActivityDirect.class, realActivity).startActivities(intents, options);
        }
    }

    @ForType(value = Activity.class, direct = true)
    interface ActivityDirect {
        void startActivities(Intent[] intents, Bundle options);
    }

    private int shot;
    private Toast lastToast;
    private PhoneContacts contacts;

    @Test
    public void run() throws Exception {
        Intent main = launcher();
        contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        if (server != null) {
            LSSpUtil.put("base_url", server, UrlConstants.SP_BASE_URL);
            UrlConstants.initBaseUrl(false, "https://api.example");
        }
        try {
            open(main);
        } catch (ClassNotFoundException e) {
            System.out.println("cannot load the launcher activity " + main.getComponent().getClassName() + " (not in the build yet)");
            return;
        }
        pump(300);
        report("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            doStep(step);
            pump(300);
            report(step);
        }
        closeAll();
    }

    private void doStep(String step) throws Exception {
        int c = step.indexOf(':');
        String verb = c < 0 ? step : step.substring(0, c);
        String arg = c < 0 ? "" : step.substring(c + 1);
        switch (verb) {
            case "tap": {
                View v = find(arg, false);
                if (v == null) throw new AssertionError("no shown view " + arg);
                while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (!v.isEnabled()) {
                    System.out.println("   (" + arg + " is not enabled: the tap does nothing)");
                } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "hold": {
                View v = find(arg, false);
                if (v == null) throw new AssertionError("no shown view " + arg);
                while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v.isEnabled()) v.performLongClick();
                else System.out.println("   (" + arg + " is not enabled: the press does nothing)");
                break;
            }
            case "touch": {
                int eq = arg.indexOf('=');
                View v = find(arg.substring(0, eq), false);
                String[] p = arg.substring(eq + 1).split(",");
                float x = Float.parseFloat(p[0]), y = Float.parseFloat(p[1]);
                float toX = p.length > 3 ? Float.parseFloat(p[2]) : x, toY = p.length > 3 ? Float.parseFloat(p[3]) : y;
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 1; i <= 10 && p.length > 3; i++) {
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
                }
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
                System.out.println("   (" + arg.substring(0, eq) + " is " + v.getWidth() + "x" + v.getHeight() + " px)");
                break;
            }
            case "type": {
                int eq = arg.indexOf('=');
                View v = find(arg.substring(0, eq), true);
                if (!(v instanceof EditText)) throw new AssertionError("no text field " + arg);
                ((EditText) v).setText(arg.substring(eq + 1));
                break;
            }
            case "sms": {
                int eq = arg.indexOf('=');
                String code = admin("sms?phone=" + arg.substring(eq + 1)).getString("data");
                ((EditText) find(arg.substring(0, eq), true)).setText(code);
                break;
            }
            case "server":
                System.out.println("   server: " + admin(arg));
                break;
            case "contacts":
                System.out.println("   contacts: " + contacts.list());
                break;
            case "scan":
                QRCodeView.showToCamera(arg);
                break;
            case "js": {
                String[] p = arg.split("=", 2);
                WebView web = webView(top().getWindow().getDecorView());
                Object bridge = shadowOf(web).getJavascriptInterface("AppInterface");
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(p[0]) && m.getParameterCount() == (p.length > 1 ? 1 : 0)) {
                        m.setAccessible(true);
                        Object answer = p.length > 1 ? m.invoke(bridge, p[1]) : m.invoke(bridge);
                        pump(300);
                        System.out.println("   js answer: " + answer + ", page: " + shadowOf(web).getLastLoadedUrl());
                    }
                }
                break;
            }
            case "broadcast": {
                String[] parts = arg.split("\\?", 2);
                Intent i = new Intent(parts[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
                RuntimeEnvironment.getApplication().sendBroadcast(withExtras(i, parts));
                break;
            }
            case "pick": {
                if (external == null) throw new AssertionError("no screen waits for pictures");
                String[] paths = arg.split(",");
                Intent answer = null;
                if (externalOutput != null) {
                    try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(externalOutput)) {
                        Files.copy(Paths.get(paths[0]), out);
                    }
                } else {
                    answer = new Intent();
                    for (String path : paths) {
                        Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
                        if (answer.getData() == null) answer.setData(uri);
                        if (answer.getClipData() == null) answer.setClipData(ClipData.newRawUri("", uri));
                        else answer.getClipData().addItem(new ClipData.Item(uri));
                    }
                }
                answerExternal(Activity.RESULT_OK, answer);
                break;
            }
            case "grant":
            case "deny": {
                Waiting request = null;
                for (Waiting w : asked) {
                    if (w.activity == top()) {
                        request = w;
                        break;
                    }
                }
                if (request == null) throw new AssertionError("no permission asked");
                asked.remove(request);
                answer(request, verb.equals("grant"));
                System.out.println("   " + verb + ": " + String.join(", ", request.permissions));
                break;
            }
            case "relaunch": {
                closeAll();
                open(launcher());
                break;
            }
            case "back": {
                if (external != null && external.activity == top()) {
                    // The other app's screen is on top: back closes it, and it answers that nothing was done.
                    answerExternal(Activity.RESULT_CANCELED, null);
                    break;
                }
                List<View> roots = roots();
                View target = roots.get(0);
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && !popup.isFocusable() && target == popup.getContentView().getRootView()) {
                    target = roots.get(1);
                }
                long t = SystemClock.uptimeMillis();
                target.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                target.dispatchKeyEvent(new KeyEvent(t, t + 80, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                break;
            }
            case "wait":
                pump(Long.parseLong(arg));
                break;
            case "start": {
                String[] withData = arg.split("\\|", 2);
                String[] parts = withData[0].split("\\?", 2);
                Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
                if (withData.length > 1) i.setData(Uri.parse(withData[1]));
                open(withExtras(i, parts));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The app's MAIN/LAUNCHER activity, as the phone's launcher starts it. */
    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
    }

    /** Puts the string extras of ACTION?key=value&... (split at "?") into the intent. */
    private static Intent withExtras(Intent i, String[] actionAndQuery) {
        if (actionAndQuery.length > 1) {
            for (String kv : actionAndQuery[1].split("&")) {
                String[] p = kv.split("=", 2);
                i.putExtra(p[0], p.length > 1 ? p[1] : "");
            }
        }
        return i;
    }

    /** Calls the server stand-in's back office. */
    private JSONObject admin(String actionAndQuery) throws Exception {
        String[] parts = actionAndQuery.split("\\?", 2);
        StringBuilder url = new StringBuilder(server + "/admin/" + parts[0]);
        if (parts.length > 1) {
            url.append('?');
            for (String kv : parts[1].split("&")) {
                String[] p = kv.split("=", 2);
                url.append(p[0]).append('=').append(URLEncoder.encode(p.length > 1 ? p[1] : "", StandardCharsets.UTF_8)).append('&');
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens a screen on top; the screens started with it (startActivities) wait uncreated under it. */
    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.peek().controller.pause().stop();
        for (Intent[] batch : batches) {
            if (batch[batch.length - 1] == intent) {
                for (int i = 0; i < batch.length - 1; i++) stack.push(new Screen(batch[i]));
            }
        }
        Screen screen = new Screen(intent);
        stack.push(screen);
        create(screen);
    }

    @SuppressWarnings("unchecked")
    private static void create(Screen screen) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen.intent.getComponent().getClassName());
        screen.controller = Robolectric.buildActivity(cls, screen.intent).setup();
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            Screen screen = stack.pop();
            if (screen.controller != null && !screen.controller.get().isDestroyed()) screen.controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper for ms milliseconds of clock and real time, following started and finished activities. */
    private void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            follow();
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), service).create();
                services.put(name, running);
            }
            running.withIntent(service).startCommand(0, 1);
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
            if (running != null) running.destroy();
        }
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
        // Robolectric hands the started screens back newest first: take them all, then follow them in order.
        Activity from = stack.isEmpty() ? null : top();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult forResult;
        while (from != null && (forResult = shadowOf(from).getNextStartedActivityForResult()) != null) started.add(0, forResult);
        List<Intent> others = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) others.add(0, i);
        for (Intent i : others) started.add(new ShadowActivity.IntentForResult(i, -1, null));
        for (ShadowActivity.IntentForResult next : started) {
            if (!handled.add(next.intent)) continue;
            if (ASK_PERMISSIONS.equals(next.intent.getAction())) {
                Waiting request = new Waiting(from, next.requestCode,
                        next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                if (Arrays.stream(request.permissions).allMatch(Launcher::grantedWithItsGroup)) answer(request, true);
                else asked.push(request);
                continue;
            }
            if (next.intent.getComponent() == null) {
                System.out.println("   (to another app: " + next.intent + ")");
                if (next.requestCode >= 0) {
                    external = new Waiting(from, next.requestCode, null);
                    externalOutput = MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())
                            ? next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
                }
                continue;
            }
            if (batches.stream().anyMatch(b -> Arrays.asList(b).subList(0, b.length - 1).stream().anyMatch(i -> i == next.intent))) {
                continue;
            }
            open(next.intent);
            requests.put(top(), new Waiting(from, next.requestCode, null));
        }
        // Every finished screen is destroyed; the one under a finished top comes back (or is created now).
        Screen done;
        while ((done = finished()) != null) {
            boolean wasTop = done == stack.peek();
            stack.remove(done);
            Activity finished = done.controller.get();
            if (!finished.isDestroyed()) (wasTop ? done.controller.pause().stop() : done.controller).destroy();
            if (!wasTop || stack.isEmpty()) continue;
            if (stack.peek().controller == null) create(stack.peek());
            else stack.peek().controller.restart().resume();
            Waiting w = requests.remove(finished);
            if (w != null && w.request >= 0 && w.activity == top()) {
                result(top(), w.request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        }
    }

    private Screen finished() {
        for (Screen screen : stack) {
            if (screen.controller != null && (screen.controller.get().isFinishing() || screen.controller.get().isDestroyed())) return screen;
        }
        return null;
    }

    /** Whether the app holds the permission, or one of its group (then Android grants it without asking). */
    private static boolean grantedWithItsGroup(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> group = GROUPS.stream().filter(g -> g.contains(permission)).findFirst().orElse(List.of(permission));
        return group.stream().anyMatch(p -> app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
    }

    /** Answers a permission request as the system's dialog does, through the activity's own dispatch. */
    private static void answer(Waiting request, boolean grant) throws Exception {
        int[] results = new int[request.permissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean yes = grant || RuntimeEnvironment.getApplication().checkSelfPermission(request.permissions[i]) == PackageManager.PERMISSION_GRANTED;
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.permissions);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method m = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(request.activity, request.request, data);
    }

    /** The other app's answer to the screen that waits for it; the request is then answered. */
    private void answerExternal(int code, Intent data) throws Exception {
        Waiting waiting = external;
        external = null;
        result(waiting.activity, waiting.request, code, data);
    }

    /** Hands a result to the screen that asked for it, as Android does when the screen it started finishes. */
    private static void result(Activity to, int request, int code, Intent data) throws Exception {
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, request, code, data);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The showing popup, else the newest showing dialog, else the top screen. */
    private View root() {
        List<View> roots = roots();
        return roots.get(0);
    }

    /** The top screen's showing popup and dialogs (the newest first), then the screen itself. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && activity(popup.getContentView().getContext()) == top()) {
            roots.add(popup.getContentView().getRootView());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null && activity(d.getContext()) == top()) roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The first shown view with that id name, else with that text, in the showing popup and dialogs first. */
    private View find(String idOrText, boolean editable) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        for (View r : roots()) {
            View v = id != 0 ? shown(r, id, idOrText, editable) : null;
            if (v == null) v = shown(r, 0, idOrText, editable);
            if (v != null) return v;
        }
        return null;
    }

    private static View shown(View v, int id, String text, boolean editable) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString())
                && (!editable || v instanceof EditText)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = shown(g.getChildAt(i), id, text, editable);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private void report(String step) throws Exception {
        System.out.println("== " + step);
        if (stack.isEmpty()) {
            System.out.println("   (no activity left)");
            return;
        }
        List<String> shown = new ArrayList<>();
        texts(top().getWindow().getDecorView(), shown);
        System.out.println("   activity: " + top().getClass().getName());
        System.out.println("   texts: " + shown);
        View root = root();
        if (root != top().getWindow().getDecorView()) {
            List<String> d = new ArrayList<>();
            texts(root, d);
            System.out.println("   dialog: " + d);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View screen = top().getWindow().getDecorView().getRootView();
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            screen.draw(canvas);
            if (root != top().getWindow().getDecorView() && root.getWidth() > 0) {
                canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File f = new File(dir, String.format("%02d.png", shot++));
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + f.getPath());
        }
    }
}
