// Stand-in for the VK SDK's share dialog builder. show adds a plain DialogFragment whose dialog
// shows the text, the link and the number of images, with Send and Cancel. Send posts while a token
// is held (the post ids count up from 1) and otherwise fails with VK's authorization error (5);
// Cancel or back cancels. The listener hears each end.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Shows a plain confirmation dialog and sends nothing: Send only checks for a held token and hands
 * out the next value of a static counter as the post id, where the VK SDK's dialog uploads the
 * images and makes the wall post through the API.
 */
public class VKShareDialogBuilder {
    private static int sLastPostId;

    private CharSequence mText;
    private String mLinkTitle;
    private String mLinkUrl;
    private VKUploadImage[] mImages;
    private VKShareDialogListener mListener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    public VKShareDialogBuilder setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        mLinkTitle = linkTitle;
        mLinkUrl = linkUrl;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        mImages = images;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        ShareDialog dialog = new ShareDialog();
        dialog.mBuilder = this;
        dialog.show(manager, tag);
    }

    public static class ShareDialog extends DialogFragment {
        VKShareDialogBuilder mBuilder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final VKShareDialogBuilder b = mBuilder;
            int images = b.mImages == null ? 0 : b.mImages.length;
            return new AlertDialog.Builder(getActivity())
                    .setMessage(b.mText + "\n" + b.mLinkTitle + " " + b.mLinkUrl + "\n" + images + " image(s)")
                    .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (b.mListener == null) return;
                            if (VKAccessToken.currentToken() != null) {
                                b.mListener.onVkShareComplete(++sLastPostId);
                            } else {
                                VKError error = new VKError(5);
                                error.errorMessage = "User authorization failed";
                                b.mListener.onVkShareError(error);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onCancel(d);
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mBuilder.mListener != null) mBuilder.mListener.onVkShareCancel();
        }
    }
}
