// Stand-in for the Facebook SDK's GameRequestDialog. The request service is not rebuilt: show()
// starts the SDK's dialog screen (com.facebook.FacebookActivity) for result with the content as
// extras; its answer comes back through CallbackManager.onActivityResult. RESULT_OK gives a Result
// with the screen's "request" id and the content's recipients; RESULT_CANCELED cancels; anything
// else is an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }

    private final Activity activity;
    private GameRequestContent shown;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl)callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Result(data != null ? data.getStringExtra("request") : null,
                                shown != null ? shown.getRecipients() : null));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("Game request failed: result " + resultCode));
                    }
                    return true;
                });
    }

    public void show(GameRequestContent content) {
        shown = content;
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("action", "apprequests").putExtras(content.toBundle());
        activity.startActivityForResult(intent, CallbackManagerImpl.GAME_REQUEST_CODE);
    }
}
