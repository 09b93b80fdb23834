/*
 * Dispatches a share request to the Facebook or Twitter share call of the GameSDK singleton. It
 * picks a link share or a content-only share by whether the ShareParam has a target URI.
 */
package com.game.platform9626.stub;

import android.app.Activity;
import android.net.Uri;

import com.gs.android.GameSDK;
import com.onesdk.android.misc.ext.callback.ShareResultListener;
import com.onesdk.android.misc.ext.model.ShareParam;
import com.onesdk.android.misc.ext.model.SharePlatform;

public class ShareManagerImpl {
    void commonShare(Activity context, SharePlatform sharePlatform, ShareParam shareParam, ShareResultListener shareResultListener){
        // A null shareParam returns at once, without calling shareResultListener.
        if(shareParam==null){
            return;
        }
        try {
            Uri targetUrl = shareParam.getTargetUri();
            String content = shareParam.getContent();

            // Platforms other than FB and TW match no case and share nothing. A null sharePlatform
            // throws NullPointerException, which the catch prints.
            switch (sharePlatform){
                case FB:
                    if(targetUrl==null){
                        GameSDK.getInstance().facebookShare(context, content);
                    }else {
                        GameSDK.getInstance().facebookShare(context,targetUrl);
                    }
                    break;
                case TW:
                    if(targetUrl==null){
                        GameSDK.getInstance().twitterShare(context, content);
                    }else {
                        // Twitter gets both the text and the link, whereas Facebook with a link
                        // gets only the link.
                        GameSDK.getInstance().twitterShare(context,content,targetUrl);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
