package com.brimetix.littlesnail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: plays the phone and the user. Robolectric makes the manifest's Application, then this
 * starts the MAIN/LAUNCHER activity and follows every activity that is started or finished. Steps come from the
 * system property "steps" (separated by ";"):
 * tap:ID_OR_TEXT, touch:ID=X,Y[,X2,Y2] (a finger on the view at X,Y in its pixels, moved to X2,Y2), type:ID=TEXT, back, wait:MS, start:CLASS[?key=value&key=value], relaunch (closes every screen and
 * starts the launcher again), sms:ID=PHONE (types the code the phone got by SMS), server:ACTION[?key=value&...] (asks
 * the server stand-in's back office, /admin/ACTION), scan:TEXT (holds a code before the camera), js:METHOD[=ARG] (calls
 * the top screen's AppInterface as a page's script would, and prints what it answers and the page it loads),
 * contacts (prints the phone's contacts), broadcast:ACTION[?key=value&...] (a broadcast from another app or the push service), pick:PATH,PATH (answers the
 * top screen's last request for images, as the image picker would), grant / deny (answers the permission the top
 * screen asked for last, as the user would in the system's dialog). With the system property "server" (the stand-in's address) the
 * app's own setting is pointed at it first, as DebugActivity would.
 * After each step it prints the top activity and the texts it shows, and writes target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launcher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final String server = System.getProperty("server");
    private final Set<Intent> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Activity, Waiting> requests = new HashMap<>();
    /** The screen waiting for another app's answer (the image picker, the camera). */
    private Waiting external;

    private static class Waiting {
        final Activity activity;
        final int request;

        Waiting(Activity activity, int request) {
            this.activity = activity;
            this.request = request;
        }
    }
    private int shot;
    private Toast lastToast;
    private PhoneContacts contacts;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String cls = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        if (server != null) {
            LSSpUtil.put("base_url", server, UrlConstants.SP_BASE_URL);
            UrlConstants.initBaseUrl(false, "https://api.example");
        }
        try {
            open(main.setClassName(app, cls));
        } catch (ClassNotFoundException e) {
            System.out.println("cannot load the launcher activity " + cls + " (not in the build yet)");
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
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void doStep(String step) throws Exception {
        int c = step.indexOf(':');
        String verb = c < 0 ? step : step.substring(0, c);
        String arg = c < 0 ? "" : step.substring(c + 1);
        switch (verb) {
            case "tap": {
                View v = find(arg, false);
                if (v == null) throw new AssertionError("no view " + arg);
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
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
                if (parts.length > 1) {
                    for (String kv : parts[1].split("&")) {
                        String[] p = kv.split("=", 2);
                        i.putExtra(p[0], p.length > 1 ? p[1] : "");
                    }
                }
                RuntimeEnvironment.getApplication().sendBroadcast(i);
                break;
            }
            case "pick": {
                if (external == null) throw new AssertionError("no screen waits for pictures");
                Intent answer = new Intent();
                for (String path : arg.split(",")) {
                    Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
                    if (answer.getData() == null) answer.setData(uri);
                    if (answer.getClipData() == null) answer.setClipData(ClipData.newRawUri("", uri));
                    else answer.getClipData().addItem(new ClipData.Item(uri));
                }
                Activity waiting = external.activity;
                int request = external.request;
                external = null;
                result(waiting, request, Activity.RESULT_OK, answer);
                break;
            }
            case "grant":
            case "deny": {
                ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                if (asked == null) throw new AssertionError("no permission asked");
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, verb.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (verb.equals("grant")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                System.out.println("   " + verb + ": " + String.join(", ", asked.requestedPermissions));
                break;
            }
            case "relaunch": {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                Application app = RuntimeEnvironment.getApplication();
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                open(main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name));
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                pump(Long.parseLong(arg));
                break;
            case "start": {
                String[] parts = arg.split("\\?", 2);
                Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
                if (parts.length > 1) {
                    for (String kv : parts[1].split("&")) {
                        String[] p = kv.split("=", 2);
                        i.putExtra(p[0], p.length > 1 ? p[1] : "");
                    }
                }
                open(i);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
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

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(new ActivityManager.RunningTaskInfo()));
    }

    private Activity top() {
        return stack.peek().get();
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
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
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
            if (next.intent.getComponent() == null) {
                System.out.println("   (to another app: " + next.intent + ")");
                if (next.requestCode >= 0) external = new Waiting(from, next.requestCode);
                continue;
            }
            open(next.intent);
            requests.put(stack.peek().get(), new Waiting(from, next.requestCode));
        }
        while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            if (!finished.isDestroyed()) done.pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
            Waiting w = requests.remove(finished);
            if (w != null && w.request >= 0 && !stack.isEmpty() && w.activity == top()) {
                result(top(), w.request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        }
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

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null && d.getOwnerActivity() != null && d.getOwnerActivity() != top()) continue;
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private View find(String idOrText, boolean editable) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        for (View r : roots()) {
            View v = id != 0 ? r.findViewById(id) : null;
            if (v != null) return v;
            v = byText(r, idOrText, editable);
            if (v != null) return v;
        }
        return null;
    }

    private static View byText(View v, String text, boolean editable) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
                && (!editable || v instanceof EditText)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = byText(g.getChildAt(i), text, editable);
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
