// Stand-in for the VK SDK's share dialog builder. The dialog is a screen started for result
// ("com.vk.sdk.SHARE", text / link / image URL as extras); its answer, handed over by
// onActivityResult, goes to the listener of the dialog shown: an "error_code" extra -> error,
// RESULT_OK -> complete ("post_id" extra), otherwise cancelled.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKShareDialogBuilder {
    static final int SHARE_REQUEST_CODE = 0x564c;

    private static VKShareDialogListener sShown;

    private final Intent mIntent = new Intent("com.vk.sdk.SHARE");
    private VKShareDialogListener mListener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    public VKShareDialogBuilder setText(CharSequence text) {
        mIntent.putExtra("text", text);
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        mIntent.putExtra("link_title", linkTitle).putExtra("link", linkUrl);
        return this;
    }

    public VKShareDialogBuilder setAttachmentImageUrl(String imageUrl) {
        mIntent.putExtra("image_url", imageUrl);
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(Activity activity) {
        sShown = mListener;
        activity.startActivityForResult(mIntent, SHARE_REQUEST_CODE);
    }

    /** Hands the dialog's answer to its listener; false for any other request. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SHARE_REQUEST_CODE || sShown == null) return false;
        VKShareDialogListener listener = sShown;
        sShown = null;
        if (data != null && data.hasExtra("error_code")) {
            listener.onVkShareError(new VKError(data.getIntExtra("error_code", 0)));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onVkShareComplete(data != null ? data.getIntExtra("post_id", 0) : 0);
        } else {
            listener.onVkShareCancel();
        }
        return true;
    }
}
