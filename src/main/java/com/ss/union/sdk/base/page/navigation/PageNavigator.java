/*
 * Opens the SDK's pages over a game activity through static methods that share no state. Feedback
 * and the picture wall are BaseFragment pages, and each becomes the root page of a new MainDialog,
 * so back on them closes that dialog. The leave-a-message, picture source, nickname, plain and
 * version dialogs are built on the spot as AlertDialogs. Only the leave-a-message dialog talks to
 * the server, posting through FeedbackApi. The others pass the user's choice to a callback or to
 * the logged-in User held by AppData.
 */
package com.ss.union.sdk.base.page.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.NickNameResultListener;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dialog.MainDialog;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.common.dialog.model.DialogInfo;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.feedback.picture.select.CompressCallback;
import com.ss.union.sdk.feedback.picture.wall.PhotoPreviewParams;
import com.ss.union.sdk.feedback.picture.wall.PictureWallFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallListener;
import com.ss.union.sdk.feedback.request.api.FeedbackApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opens the SDK's own pages over the game's activity: feedback, the picture wall, the picture
 * source chooser, the leave-a-message page, the nickname page and the SDK's simple dialogs.
 */
public class PageNavigator {

    public static void navigate(Activity activity, LGUserFeedbackCallback callback) {
        // The page's arguments are an empty bundle, and the callback is set on the page before it
        // goes into the dialog.
        LGUserFeedbackFragment fragment = LGUserFeedbackFragment.newInstance(new Bundle());
        fragment.setFeedbackCallback(callback);
        MainDialog.show(activity, fragment);
    }

    /**
     * The leave-a-message page of one feedback (bundle key "key_feedback_id"); onReturn runs once
     * the message has been sent.
     */
    public static void navigate(Activity activity, Bundle bundle, final Runnable onReturn) {
        // A bundle without the key gives -1, which is then sent as the feedback_id "-1".
        final long feedbackId = bundle.getLong("key_feedback_id", -1L);
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("留言")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = input.getText().toString().trim();
                        // A blank message sends nothing, and the dialog still closes, since
                        // AlertDialog buttons dismiss it after their listener runs.
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("feedback_id", String.valueOf(feedbackId));
                        params.put("content", content);
                        // The parser reads nothing from the reply and always yields true, so
                        // success carries no data and only triggers onReturn.
                        FeedbackApi.post("/feedback/message", params, new FeedbackApi.Parser<Boolean>() {
                            @Override
                            public Boolean parse(JSONObject reply) {
                                return true;
                            }
                        }, new LGSimpleHttpRequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                onReturn.run();
                            }

                            @Override
                            public void onError(int code, String message) {
                                // The dialog has already closed by now, so on failure the typed
                                // message is lost and only the error's text is shown.
                                MessageDispatcher.getInstance().show(message);
                            }
                        });
                    }
                })
                .show();
    }

    public static void openPhotoPreview(Activity activity, PhotoPreviewParams params, PictureWallListener listener) {
        Bundle bundle = new Bundle();
        // The paths, start index and delete option go into the page's arguments under these keys,
        // while the listener is set on the fragment itself.
        bundle.putStringArrayList("picture_paths", params.picturePaths);
        bundle.putInt("init_position", params.initPosition);
        bundle.putBoolean("show_delete", params.showDelete);
        PictureWallFragment fragment = PictureWallFragment.newInstance(bundle);
        fragment.addResultListener(listener);
        MainDialog.show(activity, fragment);
    }

    public static void openPictureSelect(Activity activity, final CompressCallback callback) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the item array: 0 opens the album, and any other
                        // index, here only 1, opens the camera. Closing the chooser without a pick
                        // calls neither.
                        if (which == 0) {
                            callback.onChooseAlbum();
                        } else {
                            callback.onChooseCamera();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the logged-in user for a nickname; the listener hears when the page closes, whether a
     * nickname was given or not.
     */
    public static void showNickNamePage(Activity activity, String pageType, final NickNameResultListener listener) {
        final EditText input = new EditText(activity);
        // create is used instead of show, so the dismiss listener is in place before the dialog
        // appears.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("设置昵称")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickName = input.getText().toString().trim();
                        User user = AppData.getInstance().getUser();
                        // A blank nickname or no logged-in user changes nothing. Otherwise only
                        // the User object held by AppData gets the name, and no request is sent
                        // from here.
                        if (!TextUtils.isEmpty(nickName) && user != null) {
                            user.nick_name = nickName;
                        }
                    }
                })
                .create();
        // Dismiss covers OK, back and a touch outside alike, and a null listener is allowed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onResult();
                }
            }
        });
        dialog.show();
    }

    public static void showDialog(Activity activity, DialogInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setMessage(info.content)
                .setPositiveButton(info.buttonText, null);
        // singleButton leaves only the positive button. Neither button has a listener, so either
        // one just closes the dialog.
        if (!info.singleButton) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    public static void showSdkVersion(Activity activity) {
        // The version text is fixed in this method rather than read from the package.
        new AlertDialog.Builder(activity)
                .setTitle("SDK")
                .setMessage("1.6.8.1 (1681)")
                .setPositiveButton("确定", null)
                .show();
    }
}
