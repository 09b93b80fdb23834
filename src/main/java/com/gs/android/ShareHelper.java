/*
 * Sets up Facebook and Twitter sharing from string resources, then starts shares to either
 * service. Each outcome is reported to the game through GSCallbackHelper and to analytics through
 * TrackDataApi. init must run first: the static keys it stores gate every share method, and each
 * share method returns early when its key is empty. A share first logs a "share" click event
 * tagged with a type code: 7 and 8 for Facebook file or Uri, 9 and 10 for Twitter file or image.
 * It then maps the SDK callback to a platform index, a failure kind and a track status.
 * twitterShareImage may instead request a read permission and stop; shareRequestPermissionsResult
 * handles the answer.
 */
package com.gs.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.base.commonlib.toast.ToastUtils;
import com.base.facebook.FaceBookShare;
import com.base.facebook.IShare;
import com.base.twitter.TwitterShare;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {

    private static String TAG = "ShareHelper";

    /**
     * Request codes that tell shareRequestPermissionsResult which permission request a result
     * belongs to; the two values must differ.
     */
    private static final int IMAGE_PERMISSION_CODE = 10086;

    private static final int SD_CARD_PERMISSION_CODE = 10087;

    /**
     * Stays null until init reads it. Both facebookShare overloads refuse to run while it is
     * empty.
     */
    private static String facebookAppId;

    /**
     * Twitter shares need both this key and twitterConsumerSecret to be non-empty.
     */
    private static String twitterAppKey;

    private static String twitterConsumerSecret;

    public static void init(Context context, Application application) {
        // Facebook and Twitter are set up in separate try blocks, so a missing or broken Facebook
        // resource does not stop Twitter setup. A failure is only logged, and the fields may stay
        // null.
        try {
            facebookAppId = context.getString(ResourceUtil.getStringId(context, "facebook_app_id"));
            // The field is assigned even when the string is empty, which is why every share method
            // checks it again with TextUtils.isEmpty.
            if (!TextUtils.isEmpty(facebookAppId)) {
                FaceBookShare.init(application, facebookAppId);
                LogUtils.d(TAG, "fb_init_success");
            } else {
                LogUtils.d(TAG, "fb_init_fail facebook_app_id is null");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }

        try {
            twitterAppKey = context.getString(ResourceUtil.getStringId(context, "consumer_key"));
            twitterConsumerSecret = context.getString(ResourceUtil.getStringId(context, "consumer_secret"));
            // Twitter is set up only when both values are present. If only one is set, both fields
            // keep their values, but the share methods still return early.
            if (!TextUtils.isEmpty(twitterAppKey) && !TextUtils.isEmpty(twitterConsumerSecret)) {
                TwitterShare.initTwitter(application, twitterAppKey, twitterConsumerSecret);
                LogUtils.d(TAG, "twitter_init_success");
            } else {
                LogUtils.d(TAG, "twitter_init_failed_params_null");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }


    /**
     * Shares a file at a path, tagged "7". Success reports onShareSuccess(0, text) and status 1.
     * Cancel reports onShareFailed(0, 1, text) and status 3. An error reports onShareFailed(0, 2,
     * text) and status 2. The callbacks read localized text through the captured activity, so that
     * activity's resources must still be usable when a callback fires.
     */
    public static void facebookShare(final Activity activity, String filePath) {

        if (TextUtils.isEmpty(facebookAppId)) {
            LogUtils.d(TAG, "facebook share can not start,because facebook app id is null");
            return;
        }

        LogUtils.d(TAG, "fb_share_start");
        Map<String, String> params = new HashMap<>();
        params.put("type", "7");
        // The click event is recorded before the share starts, so it is counted even when the
        // share is later cancelled or fails.
        TrackDataApi.clickEvent("share", "share", params);

        FaceBookShare.getInstance().shareToFaceBook(activity, filePath, new IShare() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(0, text);
                LogUtils.d(TAG, "fb_share_success");
                TrackDataApi.shareResult("7", 1, text);
            }

            @Override
            public void onCancel() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(0, 1, text);
                LogUtils.d(TAG, "fb_share_cancel");
                TrackDataApi.shareResult("7", 3, text);
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(0, 2, text);
                LogUtils.d(TAG, "fb_share_onError");
                TrackDataApi.shareResult("7", 2, text);
            }
        });

    }

    /**
     * Same flow as the file-path overload, but it passes a Uri to shareImageToFaceBook and tags
     * both the click event and the results with "8".
     */
    public static void facebookShare(final Activity activity, Uri imageUri) {
        if (TextUtils.isEmpty(facebookAppId)) {
            LogUtils.d(TAG, "facebook share can not start,because facebook app id is null");
            return;
        }

        LogUtils.d(TAG, "fb_share_start");
        Map<String, String> params = new HashMap<>();
        params.put("type", "8");
        TrackDataApi.clickEvent("share", "share", params);

        FaceBookShare.getInstance().shareImageToFaceBook(activity, imageUri, new IShare() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(0, text);
                LogUtils.d(TAG, "fb_share_success");
                TrackDataApi.shareResult("8", 1, text);
            }

            @Override
            public void onCancel() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(0, 1, text);
                LogUtils.d(TAG, "fb_share_cancel");
                TrackDataApi.shareResult("8", 3, text);
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(0, 2, text);
                LogUtils.d(TAG, "fb_share_onError");
                TrackDataApi.shareResult("8", 2, text);
            }
        });

    }


    /**
     * Twitter uses platform index 1 in GSCallbackHelper and type "9". Unlike twitterShareImage,
     * this path requests no storage permission before sharing.
     */
    public static void twitterShare(final Activity activity, String filePath) {
        if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
            LogUtils.d(TAG, "twitter share can not start,because twitter app id is null");
            return;
        }

        LogUtils.d(TAG, "tw_share_start");
        Map<String, String> params = new HashMap<>();
        params.put("type", "9");
        TrackDataApi.clickEvent("share", "share", params);

        TwitterShare.getInstance().shareTwitterContent(activity, filePath, new com.base.twitter.IShare() {
            @Override
            public void success() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(1, text);
                LogUtils.d(TAG, "tw_share_success");
                TrackDataApi.shareResult("9", 1, text);
            }

            @Override
            public void cancle() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(1, 1, text);
                LogUtils.d(TAG, "tw_share_cancel");
                TrackDataApi.shareResult("9", 3, text);
            }

            @Override
            public void failure() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, text);
                LogUtils.d(TAG, "tw_share_failed");
                TrackDataApi.shareResult("9", 2, text);
            }

            // An authorization failure is reported exactly like a general failure (kind 2, status
            // 2); only the log line differs.
            @Override
            public void authFailure() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, text);
                LogUtils.d(TAG, "tw_share_auth_failed");
                TrackDataApi.shareResult("9", 2, text);
            }

        });


    }

    /**
     * Shares a message with an image Uri, tagged "10". A missing permission turns the call into a
     * permission request with no share, so the caller must call again after the user grants it.
     */
    public static void twitterShareImage(final Activity activity, String message, Uri uri) {
        if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
            LogUtils.d(TAG, "twitter share can not start,because twitter app id is null");
            return;
        }

        // Below API 33 (TIRAMISU) images are read through READ_EXTERNAL_STORAGE. From API 33 the
        // image-specific READ_MEDIA_IMAGES applies instead. The two version checks exclude each
        // other, so at most one permission is checked per call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG, "request read sd card permission");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SD_CARD_PERMISSION_CODE);
                // Returning here means no click event is logged and no callback reaches
                // GSCallbackHelper for this attempt.
                return;
            } else {
                LogUtils.d(TAG, "hava had sd card permission");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG, "request read image  permission");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, IMAGE_PERMISSION_CODE);
                return;
            } else {
                LogUtils.d(TAG, "hava had sd image permission");
            }
        }

        LogUtils.d(TAG, "tw_share_start");
        Map<String, String> params = new HashMap<>();
        params.put("type", "10");
        TrackDataApi.clickEvent("share", "share", params);

        // The callback mapping matches twitterShare: success gives status 1, cancel gives kind 1
        // and status 3, and failure or authFailure give kind 2 and status 2.
        TwitterShare.getInstance().shareTwitterImage(activity, message, uri, new com.base.twitter.IShare() {

            @Override
            public void success() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(1, text);
                LogUtils.d(TAG, "tw_share_success");
                TrackDataApi.shareResult("10", 1, text);
            }

            @Override
            public void cancle() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(1, 1, text);
                LogUtils.d(TAG, "tw_share_cancel");
                TrackDataApi.shareResult("10", 3, text);
            }

            @Override
            public void failure() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, text);
                LogUtils.d(TAG, "tw_share_failed");
                TrackDataApi.shareResult("10", 2, text);
            }

            @Override
            public void authFailure() {
                String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, text);
                LogUtils.d(TAG, "tw_share_auth_failed");
                TrackDataApi.shareResult("10", 2, text);
            }

        });

    }


    /**
     * Must be fed from the activity's permission-result callback. An empty grantResults is
     * ignored. Only grantResults[0] is examined, because each request from this class asks for
     * exactly one permission. A grant does nothing here, so twitterShareImage has to be started
     * again.
     */
    public static void shareRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length <= 0) {
            return;
        }

        if (requestCode == IMAGE_PERMISSION_CODE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A refusal for which the system will show no rationale gets the settings guide
                // toast. A refusal that can still be asked again shows nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                    // permanently denied: tell the user to enable it in settings
                    String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_permission_guide_tip"));
                    ToastUtils.showToast(text);
                }
            }
            // Returning here keeps an image-permission result from reaching the storage-permission
            // branch below.
            return;
        }

        if (requestCode == SD_CARD_PERMISSION_CODE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // permanently denied: tell the user to enable it in settings
                    String text = activity.getString(ResourceUtil.getStringId(activity, "gs_string_permission_guide_tip"));
                    ToastUtils.showToast(text);
                }
            }
        }

    }


}
