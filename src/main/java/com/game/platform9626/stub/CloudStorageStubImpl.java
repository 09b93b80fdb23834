/*
 * Implements the OneSDK cloud storage extension by delegating each archive operation to the
 * GameSDK singleton: open manager, upload, download, fetch info and delete. Each method wraps the
 * caller's OneSDKListener in an anonymous GSGameSdkCallbackListener that relays the outcome.
 * Success bundles pass through as they are, while failures and errors become OneSDKError objects
 * carrying the same code and message. The listener may be null; the GameSDK call is still made and
 * its result is dropped. onFailed and onError stay distinct on both sides, so callers can tell the
 * two outcomes apart.
 */
package com.game.platform9626.stub;

import android.app.Activity;
import android.os.Bundle;

import com.gs.android.GameSDK;
import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.common.GSGameSdkError;
import com.onesdk.android.baselib.callback.OneSDKListener;
import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.cloudstorage.ext.base.IOneSDKCloudStorageExt;

public class CloudStorageStubImpl implements IOneSDKCloudStorageExt {
    @Override
    public void openArchiveManager(Activity activity, String parseName, String userId, long saveThresholdTime, OneSDKListener oneSDKListener) {
        // The anonymous adapter captures oneSDKListener and is invoked by GameSDK when the archive
        // manager reports back. Nothing in this code chooses the thread it runs on.
        GameSDK.getInstance().openArchiveManager(activity, parseName, userId, saveThresholdTime, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                // A null listener turns every callback into a no-op, so callers may make this call
                // without waiting for a result.
                if (oneSDKListener != null) {
                    oneSDKListener.onSuccess(extraData);
                }
            }

            @Override
            public void onFailed(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    // Only the code and message are carried over from GSGameSdkError into the new
                    // OneSDKError.
                    oneSDKListener.onFailed(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }

            @Override
            public void onError(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    // Errors stay on onError rather than being merged into onFailed, which keeps
                    // the two failure kinds separate for the caller.
                    oneSDKListener.onError(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void uploadArchive(Activity activity, String parseName, String userId, long saveThresholdTime, String data, OneSDKListener oneSDKListener) {
        // The data string and saveThresholdTime go to GameSDK unchanged, and the result comes back
        // through the same three-way relay as openArchiveManager.
        GameSDK.getInstance().uploadArchive(activity, parseName, userId, saveThresholdTime, data, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                if (oneSDKListener != null) {
                    oneSDKListener.onSuccess(extraData);
                }
            }

            @Override
            public void onFailed(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onFailed(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }

            @Override
            public void onError(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onError(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void downloadArchive(Activity activity, String parseName, String archiveId, OneSDKListener oneSDKListener) {
        // A download is addressed by archiveId rather than userId. Results are relayed with the
        // same adapter shape as the other archive calls.
        GameSDK.getInstance().downloadArchive(activity, parseName, archiveId, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                if (oneSDKListener != null) {
                    oneSDKListener.onSuccess(extraData);
                }
            }

            @Override
            public void onFailed(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onFailed(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }

            @Override
            public void onError(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onError(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void fetchArchiveInfo(Activity activity, OneSDKListener oneSDKListener) {
        // Takes only the Activity, and the Bundle from onSuccess is handed to the caller as it is.
        GameSDK.getInstance().fetchArchiveInfo(activity, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                if (oneSDKListener != null) {
                    oneSDKListener.onSuccess(extraData);
                }
            }

            @Override
            public void onFailed(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onFailed(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }

            @Override
            public void onError(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onError(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void deleteArchive(Activity activity, String userId, OneSDKListener oneSDKListener) {
        // Deletion is by userId. With a null listener the delete still runs and its outcome is
        // discarded.
        GameSDK.getInstance().deleteArchive(activity, userId, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                if (oneSDKListener != null) {
                    oneSDKListener.onSuccess(extraData);
                }
            }

            @Override
            public void onFailed(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onFailed(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }

            @Override
            public void onError(GSGameSdkError gsGameSdkError) {
                if (oneSDKListener != null) {
                    oneSDKListener.onError(new OneSDKError(gsGameSdkError.getCode(), gsGameSdkError.getErrorMessage()));
                }
            }
        });
    }
}
