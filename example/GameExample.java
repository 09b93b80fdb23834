/*
 * Drives the app under Robolectric the way the game would: play starts the recording server,
 * registers one installed package, builds the chosen host activity and fetches that host's agent
 * singleton through reflection. Each line of the calls file then either clicks a view on the
 * newest dialog or goes through call, which picks an agent method by name and argument count.
 * After setup and after every line, settle pumps the main looper and prints what happened. It
 * keeps its place in the log and in the server's request list in the printed and reported fields,
 * so nothing is printed twice.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.gs.android.base.utils.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import sdkserver.SdkServer;

/**
 * Plays the game's part: starts the SDK's server stand-in and the app, then makes the calls of the
 * file given as -Dcalls (a UnityAgent method and its arguments a line, the last argument taking the
 * rest of the line; "tap NAME" presses that view on the dialog shown) and prints what the game
 * received, and the role and zone reports that reached the server. -Dhost=second starts the second
 * host instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * How many log entries under UnityPlayer.TAG have been printed; kept across settle calls so
     * each message appears once.
     */
    private int printed;
    /**
     * Index of the next request in server.received to look at; it moves past every request, though
     * only /game/ paths are printed.
     */
    private int reported;
    private SdkServer server;

    @Test
    public void play() throws Exception {
        // Started before the app is built; settle reads its received list after every step.
        server = SdkServer.start();
        // Registers a package under that name with the shadow package manager, so app code that
        // asks whether it is installed finds it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        // Only the exact value second picks the second host; a missing or different value starts
        // the launcher.
        boolean second = "second".equals(System.getProperty("host"));
        Class<? extends Activity> host = second ? com.bilibili.trickcal.MainActivity.class : com.mirenex.trickcal.MainActivity.class;
        System.out.println("* starting " + host.getName());
        Robolectric.buildActivity(host, new Intent(RuntimeEnvironment.getApplication(), host)).setup();
        // Lets the work, requests and screens started during setup finish before the first call is
        // made.
        settle();
        Object agent = (second ? com.bilibili.trickcal.UnityAgent.class : com.mirenex.trickcal.UnityAgent.class)
                .getMethod("getInstance").invoke(null);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps the arguments together: "createRole r1 Hero s1 Main" gives the
            // name createRole and the rest "r1 Hero s1 Main", and a bare "login" gives one word.
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("tap")) {
                // Clicks go to the most recently shown dialog, and the view is looked up by its
                // resource name, so that name must exist as an id.
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(ResourceUtil.getId(dialog.getContext(), words[1])).performClick();
            } else {
                Object answer = call(agent, words[0], words.length > 1 ? words[1] : "");
                // Methods returning void give null, so only real answers are printed.
                if (answer != null) {
                    System.out.println("= " + answer);
                }
            }
            settle();
        }
    }

    /**
     * Takes the first public method, inherited ones included, whose name matches and whose
     * parameter count equals the number of parts the text splits into. The split limit equals the
     * count, so the last parameter takes the rest: count 2 with "r1 Hero One" gives r1 and "Hero
     * One". Empty text matches only a method with no parameters, and non-empty text never matches
     * one, since split then yields at least one part.
     */
    private static Object call(Object agent, String name, String rest) throws Exception {
        for (Method method : agent.getClass().getMethods()) {
            int count = method.getParameterCount();
            String[] parts = rest.isEmpty() ? new String[0] : rest.split("\\s+", count);
            if (method.getName().equals(name) && parts.length == count) {
                Object[] args = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Only int parameters are converted, with parseInt; every other parameter
                    // receives its text as a String.
                    args[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(parts[i]) : parts[i];
                }
                return method.invoke(agent, args);
            }
        }
        throw new IllegalArgumentException("UnityAgent has no " + name + " taking those arguments");
    }

    /**
     * Runs the main looper while background work goes on, opens the screens the app starts, and
     * prints each new message and report, until nothing has happened for a while.
     */
    private void settle() throws InterruptedException {
        // Each pass that sees a started screen, a log message or a /game/ request resets
        // quietSince, so the loop ends only after 800 ms with none of them.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 800) {
            shadowOf(Looper.getMainLooper()).idle();
            // One intent is taken per pass; screens in the app's own package are built and set up,
            // while intents for other packages or with no component are only printed.
            Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                quietSince = System.currentTimeMillis();
                System.out.println("* started " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction())
                        + (started.hasExtra("url") ? " " + started.getStringExtra("url") : ""));
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    try {
                        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                    } catch (ClassNotFoundException e) {
                        System.out.println("* no such screen");
                    }
                }
            }
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; printed < messages.size(); printed++) {
                quietSince = System.currentTimeMillis();
                String message = messages.get(printed).msg;
                // Drops everything up to the first space; a message with no space is printed
                // whole, since indexOf gives -1 and the substring starts at 0.
                System.out.println("< " + message.substring(message.indexOf(' ') + 1));
            }
            for (; reported < server.received.size(); reported++) {
                SdkServer.Received request = server.received.get(reported);
                if (request.path.startsWith("/game/")) {
                    quietSince = System.currentTimeMillis();
                    System.out.println("* server got " + request.path + " " + request.params);
                }
            }
            // The pause gives background threads time to post their results to the main looper
            // before the next idle.
            Thread.sleep(20);
        }
    }
}
