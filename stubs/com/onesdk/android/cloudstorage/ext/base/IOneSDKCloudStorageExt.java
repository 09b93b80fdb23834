/** Stand-in for the shell SDK's cloud archive extension, which the platform plug-in implements. */
package com.onesdk.android.cloudstorage.ext.base;

import android.app.Activity;

import com.onesdk.android.baselib.callback.OneSDKListener;

public interface IOneSDKCloudStorageExt {

    void openArchiveManager(Activity activity, String parseName, String userId, long saveThresholdTime, OneSDKListener listener);

    void uploadArchive(Activity activity, String parseName, String userId, long saveThresholdTime, String data, OneSDKListener listener);

    void downloadArchive(Activity activity, String parseName, String archiveId, OneSDKListener listener);

    void fetchArchiveInfo(Activity activity, OneSDKListener listener);

    void deleteArchive(Activity activity, String userId, OneSDKListener listener);
}
