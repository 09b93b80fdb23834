/*
 * Shows the terms dialog and reports the player's choice through GSCallbackHelper. onCreate binds
 * four views by resource name and styles them through FeatureFlagsManager, and onClick handles
 * read, accept and refuse. The accepted flag lives in a private preferences file that isAccepted
 * reads, so a caller can check it before showing the dialog. Refusing stores nothing, so a refused
 * dialog is shown again on the next attempt.
 */
package com.gs.android.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.featureflags.FeatureFlagsManager;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.SdkWebActivity;

import java.util.Collections;

/**
 * The game terms, asked once: accepting needs the agreement box ticked and is kept, so later
 * starts are told the terms were already accepted.
 */
public class GameTermsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Error code handed to onGameTermsRefuse when the player refuses.
     */
    public static final int CODE_REFUSED = 1;

    private CheckBox mAgree;
    private Button mAccept;
    private Button mRefuse;
    private TextView mRead;

    public GameTermsDialog(Activity activity) {
        // The style is named by a string, so the resource must keep that exact name.
        super(activity, ResourceUtil.getStyleId(activity, "gs_style_base_customDialog"));
    }

    public static boolean isAccepted(Context context) {
        return preferences(context).getBoolean("accepted", false);
    }

    private static SharedPreferences preferences(Context context) {
        // The file "gs_game_terms" and the key "accepted" are shared by isAccepted and the accept
        // button, so both must stay in step.
        return context.getSharedPreferences("gs_game_terms", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back cannot close the dialog, so the player has to press accept or refuse.
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(getContext(), "gs_layout_game_terms_dialog"));
        mAgree = findViewById(ResourceUtil.getId(getContext(), "gs_id_terms_checkbox"));
        mAccept = findViewById(ResourceUtil.getId(getContext(), "gs_id_terms_accept"));
        mRefuse = findViewById(ResourceUtil.getId(getContext(), "gs_id_terms_refuse"));
        mRead = findViewById(ResourceUtil.getId(getContext(), "gs_id_terms_read"));
        FeatureFlagsManager.getInstance().updateCheckBox(mAgree);
        FeatureFlagsManager.getInstance().updateActivelyButtonStyle(mAccept);
        FeatureFlagsManager.getInstance().updateNegativeButtonStyle(mRefuse);
        FeatureFlagsManager.getInstance().updateTextViewColor(mRead);
        mAccept.setOnClickListener(this);
        mRefuse.setOnClickListener(this);
        mRead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mRead) {
            // Opens the agreement page over the dialog, which stays up. The value "0" is passed
            // through as the type parameter.
            SdkWebActivity.open("user_agreement", Collections.singletonMap("type", "0"));
        } else if (v == mAccept) {
            // With the box unticked, a toast shows and the dialog stays open with nothing stored.
            if (!mAgree.isChecked()) {
                ToastUtils.showToast(getContext().getString(ResourceUtil.getStringId(getContext(), "gs_string_terms_check_tip")));
                return;
            }
            // apply writes to disk later, but the in-memory value reaches isAccepted at once.
            preferences(getContext()).edit().putBoolean("accepted", true).apply();
            dismiss();
            // The flag is saved before the callback, so code run by onGameTermsSuccess already
            // sees isAccepted return true.
            GSCallbackHelper.onGameTermsSuccess(true);
        } else if (v == mRefuse) {
            dismiss();
            GSCallbackHelper.onGameTermsRefuse(CODE_REFUSED, getContext().getString(ResourceUtil.getStringId(getContext(), "gs_string_terms_refused")));
        }
    }
}
