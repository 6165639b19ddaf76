/*
 * Plays the native engine for the Java helpers. It constructs NSEngine, NSShared and SoundManager
 * directly, as JNI code would, and a shadow of NSEngine records the two network native callbacks
 * into a shared list. The @Before method gives each test a freshly set-up main activity and an
 * empty call list. Results are read through Robolectric shadows of the connectivity, activity and
 * package managers, dialogs, started intents, the content resolver and MediaPlayer. The areas
 * covered are network state across the activity lifecycle, free memory, URL and store launches,
 * the text-entry dialog, device and bundle info, image sharing through a FileProvider, other
 * installed apps and the looping music player.
 */
package com.garbevel.nsengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.MediaPlayer;
import android.net.*;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import com.garbevel.GarbevelMainActivity;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The test plays the engine, creating the helpers as JNI does and recording natives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineHelpersTest.ShadowNSEngine.class)
public class EngineHelpersTest {
    /**
     * Static, because the shadow methods append to it from whatever engine instance receives the
     * call, and the tests read it.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * isInAndroidSdk is false because NSEngine is an app class. The shadow replaces its native
     * network methods, which would otherwise need the engine's library loaded.
     */
    @Implements(value = NSEngine.class, isInAndroidSdk = false)
    public static class ShadowNSEngine {
        @Implementation protected void nsDeviceNetworkOnline() { calls.add("online"); }
        @Implementation protected void nsDeviceNetworkOffline() { calls.add("offline"); }
    }

    /**
     * Kept so tests can drive pause, stop, restart and resume on the same activity.
     */
    ActivityController<GarbevelMainActivity> controller;
    Activity activity;

    @Before
    public void start() {
        calls.clear();
        controller = Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        activity = controller.get();
    }

    /** Callbacks during a step. Android keeps the last connectivity broadcast sticky: a receiver gets it when it registers. */
    List<String> during(Runnable step) {
        // Clears first so that only callbacks from this step count. The idle delivers broadcasts
        // queued on the main looper, and a copy is returned because the next call clears the
        // shared list.
        calls.clear();
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(calls);
    }

    @Test
    public void networkStateFollowsLifecycle() throws Exception {
        NSEngine engine = new NSEngine();
        // A sticky connectivity broadcast; sending it again refreshes what a receiver gets when it
        // registers.
        Runnable sticky = () -> activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setActiveNetworkInfo(wifi);
        // Before networkCheckStart nothing listens, so the broadcast produces no callback.
        assertEquals(List.of(), during(sticky));
        // Two starts in a row must yield a single online, delivered from the sticky broadcast when
        // the receiver registers.
        assertEquals(List.of("online"), during(() -> { engine.networkCheckStart(); engine.networkCheckStart(); }));
        assertTrue(engine.isNetworkConnected());
        cm.setActiveNetworkInfo(null);
        // With no active network, a new broadcast must map to offline.
        assertEquals(List.of("offline"), during(sticky));
        assertFalse(engine.isNetworkConnected());
        // The test expects no callback while the activity is paused, even for a fresh broadcast.
        assertEquals(List.of(), during(() -> { controller.pause(); sticky.run(); }));
        // On resume the sticky broadcast, still the offline one, is delivered again, so the engine
        // hears offline although nothing changed.
        assertEquals(List.of("offline"), during(controller::resume));
        cm.setActiveNetworkInfo(wifi);
        // With Wi-Fi back, a full pause, stop, restart and resume cycle must report online exactly
        // once.
        assertEquals(List.of("online"), during(() -> controller.pause().stop().restart().resume()));
        // jniStopped is private; after it, neither broadcasts nor lifecycle steps may produce
        // callbacks.
        java.lang.reflect.Method stopped = NSEngine.class.getDeclaredMethod("jniStopped");
        stopped.setAccessible(true);
        stopped.invoke(engine);
        assertEquals(List.of(), during(() -> { sticky.run(); controller.pause().stop().restart().resume(); }));
        // isNetworkConnected must still follow the current network info after jniStopped: a
        // disconnected Wi-Fi gives false.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(engine.isNetworkConnected());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // nsDeviceGetFreeMem is expected to return availMem unchanged, in bytes.
        mi.availMem = 123456789L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(123456789L, engine.nsDeviceGetFreeMem());
    }

    @Test
    public void urlsAndStore() {
        NSEngine engine = new NSEngine();
        ShadowActivity sa = shadowOf(activity);
        // LaunchURI must start a VIEW intent whose data is the given URL.
        engine.LaunchURI("http://localhost/page");
        Intent i = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://localhost/page", i.getDataString());

        engine.LaunchStoreWithId("com.x.game");
        // With nothing resolving the market scheme, the store falls back to the web store page
        // with the id appended.
        assertEquals("https://play.google.com/store/apps/details?id=com.x.game", sa.getNextStartedActivity().getDataString());

        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.name = "com.android.vending.Store";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.x.game")), ri);
        engine.LaunchStoreWithId("com.x.game");
        i = sa.getNextStartedActivity();
        assertEquals("market://details?id=com.x.game", i.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Store"), i.getComponent());
        // Each call starts exactly one activity, so the queue is empty now.
        assertNull(sa.getNextStartedActivity());
    }

    /**
     * Set by ask, so the caller can check the input type of the last dialog's field.
     */
    EditText input;

    /** Calls readString off the UI thread as the engine does, types into the dialog, presses a button. */
    String ask(NSEngine engine, int bits, int button) throws Exception {
        // Remembered so the loop below can tell when a new dialog has appeared.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // readString runs on a pool thread, as the engine calls it off the UI thread and waits for
        // the answer; the main looper must be idled for the dialog to show.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> engine.readString("T", "old", bits));
        // Spins the main looper until a new dialog shows or readString has returned; the sleep
        // gives the worker thread time to post.
        while (last == ShadowAlertDialog.getLatestAlertDialog() && !answer.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(dialog).getView();
        // Appends to the preset text "old", so a positive answer reads "old+typed".
        input.append("+typed");
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bounded wait makes a stuck readString fail the test instead of hanging it.
        return answer.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void readStringDialog() throws Exception {
        NSEngine engine = new NSEngine();
        // Bits 0 give a plain text field, and the positive button returns the edited text.
        assertEquals("old+typed", ask(engine, 0, DialogInterface.BUTTON_POSITIVE));
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        // The negative button returns null; bit 2 selects an email field.
        assertNull(ask(engine, 2, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.getInputType());
        // Bit 4 selects a URI field, and bit 8 a decimal number field.
        ask(engine, 4, DialogInterface.BUTTON_POSITIVE);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, input.getInputType());
        ask(engine, 8, DialogInterface.BUTTON_POSITIVE);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, input.getInputType());
        // Bits 1 and 2 together (3): the password variation wins over email, and the field also
        // masks its text.
        assertEquals("old+typed", ask(engine, 1 | 2, DialogInterface.BUTTON_POSITIVE));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        assertTrue(input.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void deviceAndAppInfo() {
        NSShared shared = new NSShared();
        // With no CMDLINE extra the command line is null; the default test locale gives country
        // US.
        assertNull(shared.Shared_GetCommandLine());
        assertEquals("US", shared.Shared_GetCountry());
        assertEquals("com.garbevel", shared.GetBundleID());
        assertEquals(activity.getPackageResourcePath(), new NSEngine().getApkPath());
        // The first activity is destroyed before the relaunch, so the helpers then see the new
        // one.
        controller.pause().stop().destroy();
        // The "fr" qualifier carries no region, so no country is expected.
        RuntimeEnvironment.setQualifiers("fr");
        // The CMDLINE extra of the launch intent is what Shared_GetCommandLine is expected to
        // return.
        Robolectric.buildActivity(GarbevelMainActivity.class, new Intent().putExtra("CMDLINE", "-level 3")).setup();
        assertEquals("-level 3", shared.Shared_GetCommandLine());
        assertNull(shared.Shared_GetCountry());
    }

    @Test
    public void shareImageThroughProvider() throws Exception {
        NSShared shared = new NSShared();
        // The file lives under filesDir/shots, which the provider exposes as files/shots/a.jpg in
        // the content URI checked below.
        File file = new File(activity.getFilesDir(), "shots/a.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        shared.ShareImage(file.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.garbevel.fileprovider/files/shots/a.jpg", uri.toString());
        // Type and bytes read back through the resolver show that the URI maps to the written
        // file.
        assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        // A directory and a missing file must each start nothing, which the null check below
        // confirms.
        shared.ShareImage(file.getParent());
        shared.ShareImage(new File(file.getParent(), "none.jpg").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherApps() {
        NSShared shared = new NSShared();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // The activity gets a MAIN/LAUNCHER filter so the package has a launch intent for RunApp.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // The method name is used as spelled; it is expected to be true only for the package with
        // that activity.
        assertTrue(shared.CheckIntalled("com.other.game"));
        assertFalse(shared.CheckIntalled("com.not.installed"));
        // An unknown package must start nothing rather than throw.
        shared.RunApp("com.not.installed");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shared.RunApp("com.other.game");
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, run.getComponent());
        assertTrue((run.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void musicPlayer() throws Throwable {
        List<MediaPlayer> players = new ArrayList<>();
        // Captures each MediaPlayer that SoundManager creates. Every resolvable source reports
        // 1000 ms with no preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager sound = new SoundManager();   // listeners are held weakly: keep it
        SoundManager.Player player = sound.getPlayer();
        // A name with no asset fails to load; music.wav loads, and loading it again while a track
        // is loaded still succeeds.
        assertFalse(player.load("missing.wav"));
        assertTrue(player.load("music.wav"));
        assertTrue(player.load("music.wav"));   // switching tracks while one is loaded
        // The first player created is the one inspected for the rest of the test.
        MediaPlayer mp = players.get(0);
        ShadowMediaPlayer smp = shadowOf(mp);
        player.play();
        assertEquals(State.STARTED, smp.getState());
        // Music is expected to loop.
        assertTrue(mp.isLooping());
        // Pausing the activity pauses playback, and resuming restarts it.
        controller.pause();
        assertEquals(State.PAUSED, smp.getState());
        controller.resume();
        assertEquals(State.STARTED, smp.getState());
        // A volume above 1 is clamped to 1.0.
        player.setVolume(1.5f);
        assertEquals(1.0f, smp.getLeftVolume(), 0);
        player.setVolume(0.25f);
        // Mute drops the volume to 0, and unMute restores the last value set, 0.25.
        player.mute();
        assertEquals(0f, smp.getRightVolume(), 0);
        player.unMute();
        assertEquals(0.25f, smp.getLeftVolume(), 0);
        // A second getPlayer call is expected to control the same MediaPlayer; stop must leave it
        // IDLE, not STOPPED.
        sound.getPlayer().stop();
        assertEquals(State.IDLE, smp.getState());
    }
}
