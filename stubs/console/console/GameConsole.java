// Stand-in for the game's scripts (the Unity game is not rebuilt): a console that starts MainActivity
// under Robolectric, calls TorviNor.init with a ComboCallback that prints each result, and plays typed
// lines, running the main looper between them. README says how to start it and what it reads.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.GetMobileInfo.MainActivity;
import com.torvinor.framework.TorviNor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private final List<Activity> activities = new ArrayList<>();
    private String lastToast;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activities.add(activity);
        TorviNor.init(activity, (funcName, result) -> System.out.println("onResult " + funcName + " " + result));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : null);
            } catch (Throwable e) {
                System.out.println("error " + e);
            }
            settle();
        }
    }

    private void run(String command, String rest) throws Exception {
        switch (command) {
            case "invoke":
                TorviNor.invoke(word(rest, 0), word(rest, 1));
                break;
            case "return":
                System.out.println("return " + TorviNor.invokeReturn(word(rest, 0), word(rest, 1)));
                break;
            case "screen":
                print(topWindow(), "");
                break;
            case "tap":
                View view = find(topWindow(), rest);
                while (view != null && !view.isClickable()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) {
                    throw new IllegalArgumentException("nothing to tap: " + rest);
                }
                view.performClick();
                break;
            case "type":
                EditText field = (EditText) find(topWindow(), word(rest, 0));
                field.setText(word(rest, 1));
                break;
            case "back":
                topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(rest); System.currentTimeMillis() < end; ) {
                    settle();
                }
                break;
            default:
                engineCall(command, rest);
        }
    }

    /** The engine's calls on the game's activity, by name: GetNetworkType, InitBreakpad <path>, ... */
    private void engineCall(String name, String arg) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                Object result = arg == null ? method.invoke(activities.get(0)) : method.invoke(activities.get(0), arg);
                System.out.println(name + " " + result);
                return;
            }
        }
        throw new IllegalArgumentException("unknown command " + name);
    }

    /** Runs posted work and starts the screens that were asked for, until the app is quiet. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null) {
                startScreen(intent);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            for (Activity activity : new ArrayList<>(activities)) {
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) {
                    startScreen(intent);
                }
                if (activity.isFinishing() && activities.indexOf(activity) > 0) {
                    activities.remove(activity);
                    System.out.println("finished " + activity.getClass().getName());
                }
            }
            Thread.sleep(30);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast " + toast);
        }
        lastToast = toast;
    }

    @SuppressWarnings("unchecked")
    private void startScreen(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        System.out.println("started " + intent);
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static View topWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        return roots.get(roots.size() - 1);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    /** The visible view whose text or hint is the given one. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.equals(String.valueOf(textView.getText())) || text.equals(String.valueOf(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Word i of "first rest-of-line"; null when absent. */
    private static String word(String rest, int i) {
        if (rest == null) {
            return null;
        }
        String[] parts = rest.split(" ", 2);
        return i < parts.length ? parts[i] : null;
    }
}
