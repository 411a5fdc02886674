package solmenia.app.translatez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.TopicManager;

/**
 * Starts the app the way the host does (lifecycle-process's provider, then the main looper), keeps
 * track of the activities a test launches and waits for work that ends on the main looper (servers,
 * tesseract, apertium). The stand-in servers are up: the tests run under stubs/serve.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every controller that launch() builds, kept so stopHost can tear each one down after the
     * test.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startHost() {
        // Registers lifecycle-process's initializer under this authority before any activity
        // starts, as the host would, so ProcessLifecycleOwner exists when MainActivity is created.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "solmenia.app.translatez.lifecycle-process");
        // Runs what the provider posted to the main looper before the test body begins.
        idle();
    }

    @After
    public void stopHost() throws InterruptedException {
        // TopicManager is a process-wide singleton: leave no pack behind for other tests.
        TopicManager packs = TopicManager.getInstance();
        // Iterates over a copy, because unsubscribeTopic changes topics while the loop runs.
        for (String code : new ArrayList<>(packs.topics)) packs.unsubscribeTopic(code);
        for (ActivityController<?> controller : launched) {
            try {
                // Drives the lifecycle in order: pause, stop, destroy. An activity the test
                // already finished throws here, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Ten rounds of idle plus 100 ms, about one second of wall time, so background work
        // (servers, tesseract, apertium) that posts back can land before the next test starts.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    /**
     * setup() creates, starts and resumes the activity. The controller is recorded for teardown,
     * and idle() runs what onCreate/onResume posted.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    /** Launches the screen with an intent naming its class. */
    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    /** Taps the view and runs what the tap posts. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** The list of the tab that shows in MainActivity, laid out. */
    protected static RecyclerView shownList(Activity main) {
        return laidOut(shownTab(main).findViewById(R.id.recycler_view));
    }

    /** The row whose TextView textId shows the text. */
    protected static View rowWith(RecyclerView list, int textId, String text) {
        // Expects every position to be bound: pass a list through laidOut first, or
        // findViewHolderForAdapterPosition gives null for unbound rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView shown = row.findViewById(textId);
            if (shown != null && shown.getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** Downloads the en/es packs through TopicManager (removed again after the test). */
    static void packs() {
        TopicManager.getInstance().subscribeTopicNoRetry("en");
        TopicManager.getInstance().subscribeTopicNoRetry("es");
        waitFor("packs", () -> TopicManager.getInstance().topics.containsAll(Arrays.asList("en", "es")), 20000);
    }

    /** Takes the device off the network. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The tab's fragment view that shows in MainActivity's content area. */
    protected static View shownTab(Activity main) {
        ViewGroup content = main.findViewById(R.id.main_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) return content.getChildAt(i);
        }
        throw new AssertionError("no tab shown");
    }

    /** Lays the list out tall enough for all its rows to be bound. */
    protected static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 x 8000 px. Rows beyond 8000 px stay unbound, so lists are assumed short
        // enough to fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /**
     * Runs only the tasks that are due now. Delayed posts need idleFor, as in
     * LanguageScreenTest.pick.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    protected static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        // Wall-clock deadline, because the awaited work runs on other threads in real time while
        // the looper clock stays paused.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before each check so results posted by background threads are delivered. The
            // condition is checked at least once even with a zero timeout.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // Gives background threads time to progress between polls.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent return.
                throw new AssertionError(e);
            }
        }
    }
}
