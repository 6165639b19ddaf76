package com.garbevel.nsengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbevel.loader.event.ActivityResultEvent;
import com.garbevel.loader.event.NewIntentEvent;
import com.garbevel.loader.event.RequestPermissionsResultEvent;
import com.garbevel.loader.event.SuspendResumeEvent;

import org.libsdl.app.SDLActivity;

/**
 * Engine activity: keeps the live instance for the Loader and forwards every lifecycle step,
 * activity result, permission result and new intent to the registered ActivitySlaves.
 */
public class NSEActivity extends SDLActivity {

    private static NSEActivity gActivity = null;

    public static Activity getActivity() {
        return gActivity;
    }

    /**
     * Runs the given code on the UI thread; callers on other threads return at once.
     */
    public void dispatchOnUiThread(Runnable run) {
        runOnUiThread(run);
    }

    /**
     * Applies the system UI flags the game wants; subclasses choose them.
     */
    protected void hideSystemUI() {
    }

    /**
     * Name of the engine library that SDL loads after its own.
     */
    protected String getLibrary() {
        return "main";
    }

    @Override
    protected String[] getLibraries() {
        return new String[] { "SDL2", getLibrary() };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before SDL starts the engine, which may create plugins at once.
        gActivity = this;
        LoaderImpl.getListenerManager().clearActivityListeners();
        super.onCreate(savedInstanceState);
        notify(SuspendResumeEvent.EventType.CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        notify(SuspendResumeEvent.EventType.RESTART);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notify(SuspendResumeEvent.EventType.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
        notify(SuspendResumeEvent.EventType.RESUME);
    }

    @Override
    protected void onPause() {
        notify(SuspendResumeEvent.EventType.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        notify(SuspendResumeEvent.EventType.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        notify(SuspendResumeEvent.EventType.DESTROY);
        if (gActivity == this) {
            gActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Loader.get().notifyListeners(new ActivityResultEvent(data, requestCode, resultCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Loader.get().notifyListeners(new RequestPermissionsResultEvent(requestCode, permissions, grantResults));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Loader.get().notifyListeners(new NewIntentEvent(NewIntentEvent.EventType.NEWINTENT, intent));
    }

    private void notify(SuspendResumeEvent.EventType type) {
        Loader.get().notifyListeners(new SuspendResumeEvent(type));
    }
}
