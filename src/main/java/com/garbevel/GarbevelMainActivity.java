/*
 * Game activity built on NSEActivity that keeps the app fullscreen in immersive mode and names
 * CoTW as its library. Before the base onCreate runs, it uses reflection to swap the SDL command
 * handler for one that drops window-style change commands. closeApplication sends the user to the
 * home screen and sets a flag that onStop later reads to finish the task and end the process.
 */
package com.garbevel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.garbevel.nsengine.NSEActivity;

import java.lang.reflect.Field;

import org.libsdl.app.SDLActivity;

public class GarbevelMainActivity extends NSEActivity {

    static final String LIBRARY_NAME = "CoTW";
    boolean mWantClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Two levels up from the runtime class is the SDL activity. The handler must be swapped
        // before super.onCreate so that commands sent during setup already pass through it. If
        // either field is missing or inaccessible, the exception is swallowed and the default
        // handler stays.
        try {

            // Obtener la clase SDLActivity
            Class superclass = getClass().getSuperclass().getSuperclass();

            // Obtener el campo COMMAND_CHANGE_WINDOW_STYLE de SDLActivity
            Field field = superclass.getDeclaredField("COMMAND_CHANGE_WINDOW_STYLE");
            field.setAccessible(true);
            int COMMAND_CHANGE_WINDOW_STYLE = field.getInt(this);

            // Reemplazar el commandHandler por el nuestro
            field = superclass.getDeclaredField("commandHandler");
            field.setAccessible(true);
            field.set(this, new CustomSDLCommandHandler(COMMAND_CHANGE_WINDOW_STYLE));

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void hideSystemUI() {
        // Immersive sticky mode needs API 19, so older devices keep their system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected String getLibrary()
    {
        return LIBRARY_NAME;
    }

    /**
     * The flag is set before leaving so that onStop, which runs once the home screen covers this
     * activity, knows to shut down.
     */
    public void closeApplication() {
        mWantClose = true;

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This runs only after closeApplication: on API 21 and later, finishAndRemoveTask also
        // drops the task, and then System.exit ends the process.
        if(mWantClose) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
            else {
                finish();
            }
            System.exit(0);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int i) {
        // Do nothing
    }

    /* Custom CommandHandler that ignores the command intended to change the style of the
     * activity's window; every other command is handled as usual.
     */
    protected static class CustomSDLCommandHandler extends SDLActivity.SDLCommandHandler {
        final int COMMAND_CHANGE_WINDOW_STYLE;
        CustomSDLCommandHandler(int COMMAND_CHANGE_WINDOW_STYLE) {
            this.COMMAND_CHANGE_WINDOW_STYLE = COMMAND_CHANGE_WINDOW_STYLE;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == COMMAND_CHANGE_WINDOW_STYLE) {
                return;
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void setOrientationBis(int w, int h, boolean resize, String hint) {
    }
}
