/*
 * Starts the app under Robolectric and prints each screen it shows, following up to three screens.
 * main runs the single test through JUnitCore and exits 0 or 1. start() starts MerchantApiServer
 * and points the app at it, then builds the launcher activity or the activity the start.url URL
 * opens. It prints that screen's visible texts, runs the main looper for two seconds and takes the
 * next started activity as the next screen. The loop ends early when no activity is started or
 * nothing of this app resolves the intent.
 */
package com.dianping.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.standin.merchantapi.MerchantApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and prints each screen that shows: the manifest's Application
 * is created, the merchant API stand-in starts and the app is pointed at it (as the tests do), then
 * the launcher activity (or the activity that the dpmer:// URL in the system
 * property start.url opens) starts; after each screen's delayed routing the next screen follows.
 * Run: mvn -q -B test-compile exec:java -Dexec.mainClass=com.dianping.channel.StartRunner
 * -Dexec.classpathScope=test [-Dstart.url=dpmer://HOST]
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /** How many screens are followed at most. */
    private static final int SCREENS = 3;
    /** How long each screen is given to route on (the splash waits one second). */
    private static final Duration ROUTE_WAIT = Duration.ofSeconds(2);

    public static void main(String[] args) {
        if (args.length > 0) {
            // A first argument takes the place of -Dstart.url, so the URL can also be passed on
            // the command line.
            System.setProperty("start.url", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartRunner.class);
        // Failures are only printed here, since JUnitCore reports nothing by itself.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        System.out.println("Merchant API stand-in: " + server.baseUrl() + " (sign in as demo/demo123)");

        // No URL, or an empty one, falls back to the launcher intent limited to this app's
        // package.
        String url = System.getProperty("start.url");
        Intent intent;
        if (url == null || url.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        for (int i = 0; i < SCREENS && intent != null; i++) {
            Class<? extends Activity> screen = resolve(app, intent);
            if (screen == null) {
                System.out.println("No screen of this app opens " + intent);
                return;
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            print(activity, intent);
            // Runs the main looper's queued and delayed work for two seconds of looper time; a
            // splash that routes after one second has started its next screen by then.
            shadowOf(Looper.getMainLooper()).idleFor(ROUTE_WAIT);
            // An activity started through the application context is recorded on the app's shadow,
            // not the activity's, so both are checked, the app first.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Application app, Intent intent) throws ClassNotFoundException {
        // An explicit component names its class directly, so the package manager is not asked.
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Returns null when no activity of the app matches; start() then stops with a message.
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    private static void print(Activity activity, Intent intent) {
        System.out.println();
        System.out.println("Screen: " + activity.getClass().getName()
                + (intent.getData() != null ? " (" + intent.getData() + ")" : "")
                + (activity.isFinishing() ? " [finishing]" : ""));
        if (activity.getTitle() != null) {
            System.out.println("  title: " + activity.getTitle());
        }
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        // Hidden views are skipped together with everything under them.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty field shows its hint in parentheses, e.g. "(password)", so empty inputs
            // still appear.
            if (shown.isEmpty() && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty()) {
                // An EditText counts as input; any other clickable TextView counts as a button.
                String kind = view instanceof EditText ? "input" : view.isClickable() ? "button" : "text";
                System.out.println(indent + kind + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children print at the same indent as their parent, so the output is flat.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
