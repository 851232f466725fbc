// Part of the console that stands in for the game's scripts (see GameConsole): it starts the game's
// activity under Robolectric, calls TorviNor.init, keeps the results the SDK sends back, and plays a
// person's taps and typing on the screens the SDK opens, and what the camera sees (camera). The tests
// drive the SDK through it too.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaRen.GetMobileInfo.MainActivity;
import com.torvinor.framework.TorviNor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import javax.imageio.ImageIO;

public final class Game {
    /** The game's activity first, then the screens the SDK started, topmost last. */
    public final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Screens started for a result: the screen that asked and its request code. */
    private final Map<Activity, Object[]> requests = new HashMap<>();
    /** Every screen or app the SDK asked to start, oldest first. */
    public final List<Intent> started = new ArrayList<>();
    /** Every result the game heard: {funcName, result}, oldest first. */
    public final List<String[]> results = Collections.synchronizedList(new ArrayList<>());
    private final boolean echo;
    private String lastToast;

    private Game(boolean echo) {
        this.echo = echo;
    }

    /** Starts the game's activity and calls TorviNor.init, as the engine does. */
    public static Game start(boolean echo) throws Exception {
        Game game = new Game(echo);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        game.activities.add(activity);
        game.controllers.put(activity, controller);
        TorviNor.init(activity, (funcName, result) -> {
            game.results.add(new String[]{funcName, result});
            game.say("onResult " + funcName + " " + result);
        });
        game.settle();
        return game;
    }

    public MainActivity activity() {
        return (MainActivity) activities.get(0);
    }

    public void invoke(String name, String json) throws Exception {
        TorviNor.invoke(name, json);
        settle();
    }

    public String invokeReturn(String name, String json) throws Exception {
        String result = TorviNor.invokeReturn(name, json);
        settle();
        return result;
    }

    /** The latest result sent under this name, waiting up to 10 s for it; null when none came. */
    public String result(String funcName) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; ; ) {
            settle();
            synchronized (results) {
                for (int i = results.size() - 1; i >= 0; i--) {
                    if (results.get(i)[0].equals(funcName)) {
                        return results.get(i)[1];
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
        }
    }

    /** Runs posted work and starts the screens that were asked for, until the app is quiet. */
    public void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                startScreen(intent);
            }
            for (Activity activity : new ArrayList<>(activities)) {
                for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    startScreen(intent);
                }
                if (activity.isFinishing() && activities.indexOf(activity) > 0) {
                    // the screen that asked for this one's result hears it, as the system delivers it
                    Object[] request = requests.remove(activity);
                    if (request != null) {
                        shadowOf((Activity) request[0]).callOnActivityResult((int) request[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    activities.remove(activity);
                    controllers.remove(activity).pause().stop().destroy();
                    say("finished " + activity.getClass().getName());
                }
            }
            Thread.sleep(20);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            say("toast " + toast);
        }
        lastToast = toast;
    }

    @SuppressWarnings("unchecked")
    private void startScreen(Intent intent) throws Exception {
        // as asked: the screen takes some extras out of its own intent
        started.add(new Intent(intent));
        say("started " + intent);
        // asked for with startActivityForResult: the screen on top asked
        Activity top = activities.get(activities.size() - 1);
        ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(top).getNextStartedActivityForResult();
        } else {
            forResult = null;
        }
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // as the system does: a screen of the same class in the stack goes, with those above it
            boolean clear = false;
            for (Activity above : activities.subList(1, activities.size())) {
                clear |= above.getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                if (clear) {
                    above.finish();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller.get());
            controllers.put(controller.get(), controller);
            if (forResult != null) {
                requests.put(controller.get(), new Object[]{top, forResult.requestCode});
            }
        } else {
            // another app opens over the game: the screen under it pauses until the person comes back
            controllers.get(top).pause();
        }
    }

    /** The person allows the permissions the screen on top asked for; the screen resumes. */
    public void allow() throws Exception {
        Activity top = activities.get(activities.size() - 1);
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        resume();
    }

    /** The person comes back to the game from the other app: the top screen resumes. */
    public void resume() throws Exception {
        controllers.get(activities.get(activities.size() - 1)).resume();
        settle();
    }

    /** The root view of the topmost window: a dialog, a screen or the game. */
    @SuppressWarnings("unchecked")
    public View topWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        return roots.get(roots.size() - 1);
    }

    /** The top window's visible texts, one a line; input fields as "[hint] text". */
    public String screen() throws Exception {
        StringBuilder text = new StringBuilder();
        View top = topWindow();
        print(top, "", text, images(top, new ArrayList<>()));
        return text.toString();
    }

    /** Taps the view with this text (else the field with this hint), or the image screen() names "(image N)". */
    public void tap(String text) throws Exception {
        View view = text.matches("\\(image \\d+\\)")
                ? images(topWindow(), new ArrayList<>()).get(Integer.parseInt(text.replaceAll("\\D", "")) - 1) : find(topWindow(), text, false);
        view = view == null ? find(topWindow(), text, true) : view;
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + text);
        }
        view.performClick();
        settle();
    }

    /** Types into the field whose hint (or text) is the given one. */
    public void type(String field, String text) throws Exception {
        View view = find(topWindow(), field, true);
        ((EditText) (view == null ? find(topWindow(), field, false) : view)).setText(text);
        settle();
    }

    /**
     * The camera's stand-in: hands the screen on top (which holds its open camera in "camera", and
     * asks for the camera first) the frame the camera would see pointed at the image: NV21 at the preview size, the image fitted in
     * the middle of a white field.
     */
    @SuppressWarnings("deprecation")
    public void camera(String imagePath) throws Exception {
        Activity top = activities.get(activities.size() - 1);
        Field field = top.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        if (field.get(top) == null) {
            // the screen asked for the camera: the person allows it
            allow();
        }
        Camera camera = (Camera) field.get(top);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage image = ImageIO.read(new File(imagePath));
        double scale = Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight());
        int left = (int) (size.width - image.getWidth() * scale) / 2;
        int above = (int) (size.height - image.getHeight() * scale) / 2;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int ix = (int) ((x - left) / scale);
                int iy = (int) ((y - above) / scale);
                int rgb = x < left || y < above || ix >= image.getWidth() || iy >= image.getHeight() ? 0xffffff : image.getRGB(ix, iy);
                frame[y * size.width + x] = (byte) (0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff));
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    public void back() throws Exception {
        View top = topWindow();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private void say(String line) {
        if (echo) {
            System.out.println(line);
        }
    }

    /** The visible images a person can tap (or the button they sit on), in screen order. */
    private static List<View> images(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ImageView && (view.isClickable() || ((View) view.getParent()).isClickable())) {
                out.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void print(View view, String indent, StringBuilder out, List<View> images) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append(indent).append('[').append(((EditText) view).getHint()).append("] ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String html = ((WebView) view).getUrl() == null && data != null ? data.data.replaceAll("<[^>]*>|\\s+", " ").trim() : null;
            out.append(indent).append("[web] ").append(html == null ? ((WebView) view).getUrl() : html.substring(0, Math.min(html.length(), 100))).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        } else if (images.contains(view)) {
            out.append(indent).append("(image ").append(images.indexOf(view) + 1).append(view.isSelected() ? ") selected\n" : ")\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ", out, images);
            }
        }
    }

    /** The visible view whose text (or, with hint, whose hint) is the given one. */
    private static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.equals(String.valueOf(hint ? textView.getHint() : textView.getText()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
