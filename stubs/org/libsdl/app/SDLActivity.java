// Stand-in for SDL's Java activity (org.libsdl.app.SDLActivity). The real one loads the native SDL
// engine and runs it on its own thread; the engine is not in this repository, so this stand-in loads
// no native library. It keeps the members the project's activities use: the library list hook, the
// command handler that window commands go through, the orientation hook and the system UI listener,
// and shows a plain view as its content.
package org.libsdl.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SDLActivity extends Activity implements View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "SDL";

    static final int COMMAND_CHANGE_TITLE = 1;
    static final int COMMAND_CHANGE_WINDOW_STYLE = 2;

    protected static SDLActivity mSingleton;
    protected static FrameLayout mLayout;

    Handler commandHandler = new SDLCommandHandler();

    /** The libraries the engine would load, in order; none is loaded here. */
    protected String[] getLibraries() {
        return new String[] { "SDL2", "main" };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        for (String lib : getLibraries()) {
            Log.v(TAG, "native library not loaded here: " + lib);
        }
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        setContentView(mLayout);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        if (mSingleton == this) {
            mSingleton = null;
        }
        super.onDestroy();
    }

    /** Sends a command to the UI thread through commandHandler, as the engine does. */
    boolean sendCommand(int command, Object data) {
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        return commandHandler.sendMessage(msg);
    }

    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    protected static class SDLCommandHandler extends Handler {
        public SDLCommandHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (mSingleton == null) {
                return;
            }
            switch (msg.arg1) {
                case COMMAND_CHANGE_TITLE:
                    mSingleton.setTitle((String) msg.obj);
                    break;
                case COMMAND_CHANGE_WINDOW_STYLE:
                    if (Integer.valueOf(1).equals(msg.obj)) {
                        mSingleton.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        mSingleton.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
                default:
                    Log.e(TAG, "error handling message, command is " + msg.arg1);
            }
        }
    }
}
