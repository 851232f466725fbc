// Stand-in for the game's scripts (the Unity game is not rebuilt): a console that starts the game
// under Robolectric with the back-end stand-in and plays typed lines, one a time, printing what the
// SDK sends back. README lists the lines it reads.
package console;

import static org.robolectric.Shadows.shadowOf;

import backend.BackEnd;
import backend.SdkLoginEndpoints;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.torvinor.framework.TorviNor;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConsoleWebView.class)
public class GameConsole {
    private Game game;
    private BackEnd backEnd;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        backEnd = BackEnd.start();
        game = Game.start(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            try {
                run(words[0], words.length > 1 ? words[1] : null);
            } catch (Throwable e) {
                System.out.println("error " + e);
            }
            game.settle();
        }
    }

    private void run(String command, String rest) throws Exception {
        String[] args = rest == null ? new String[0] : rest.split(" ", 2);
        switch (command) {
            case "invoke":
                TorviNor.invoke(args[0], args.length > 1 ? args[1] : null);
                break;
            case "return":
                System.out.println("return " + TorviNor.invokeReturn(args[0], args.length > 1 ? args[1] : null));
                break;
            case "screen":
                System.out.print(game.screen());
                break;
            case "tap":
                game.tap(rest);
                break;
            case "type":
                game.type(args[0], args[1]);
                break;
            case "back":
                game.back();
                break;
            case "camera":
                game.camera(rest);
                break;
            case "link":
                // the page that loaded last opens a link, as when a person taps it
                WebView web = ConsoleWebView.last;
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rest)) {
                    web.loadUrl(rest);
                }
                break;
            case "resume":
                game.resume();
                break;
            case "allow":
                game.allow();
                break;
            case "account":
                // the back end's operator: account <phone or e-mail> <field> <value>
                String[] field = args[1].split(" ", 2);
                SdkLoginEndpoints.find(backEnd, args[0]).put(field[0], new JSONTokener(field[1]).nextValue());
                break;
            case "webview":
                webview(args[0], args.length > 1 ? args[1] : "");
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(rest); System.currentTimeMillis() < end; ) {
                    game.settle();
                }
                // the app's own clock moves on too, so work it delayed runs
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            default:
                engineCall(command, rest);
        }
    }

    /**
     * The game's calls on the web-view facade, from the engine's thread: webview init main, webview load main
     * <url>, webview setFrame main 0 0 640 480, ... The last argument takes the rest of the line. The web view
     * runs the client's page callbacks for each load (ConsoleWebView).
     */
    private void webview(String name, String rest) throws Exception {
        for (Method method : MiHoYoWebview.class.getMethods()) {
            int count = method.getParameterCount();
            String[] args = count == 0 || rest.isEmpty() ? new String[0] : rest.split(" ", count);
            if (!method.getName().equals(name) || args.length != count || count > 0 && method.getParameterTypes()[0] == Activity.class) {
                continue;
            }
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                Class<?> type = method.getParameterTypes()[i];
                values[i] = type == int.class ? Integer.valueOf(args[i]) : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            Object[] result = new Object[1];
            Thread engine = new Thread(() -> {
                try {
                    result[0] = method.invoke(null, values);
                } catch (ReflectiveOperationException e) {
                    result[0] = e.getCause();
                }
            });
            engine.start();
            do {
                game.settle();
            } while (engine.isAlive());
            if (method.getReturnType() != void.class || result[0] != null) {
                System.out.println(name + " " + result[0]);
            }
            return;
        }
        throw new IllegalArgumentException("unknown webview call " + name);
    }

    /** The engine's calls on the game's activity, by name: GetNetworkType, InitBreakpad <path>, ... */
    private void engineCall(String name, String arg) throws Exception {
        for (Method method : game.activity().getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                Object result = arg == null ? method.invoke(game.activity()) : method.invoke(game.activity(), arg);
                System.out.println(name + " " + result);
                return;
            }
        }
        throw new IllegalArgumentException("unknown command " + name);
    }
}
