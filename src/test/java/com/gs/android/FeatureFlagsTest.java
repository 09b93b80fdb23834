/*
 * Checks how feature flags given at restart restyle SDK views. Valid colours and a checkbox icon
 * url restyle the terms dialog and edit fields, while an unparsable colour leaves views exactly as
 * they were.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gs.android.base.featureflags.FeatureFlagsManager;
import com.gs.android.base.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeatureFlagsTest extends SdkTestBase {

    @Test
    public void flagColoursAndIconRestyleTheTermsDialog() throws Exception {
        // The checkbox icon is fetched from the local test server's image endpoint, so the
        // checkbox drawable changes only once that download completes.
        restartWithFlags("mainColor", "#FF1E88E5", "mainDarkColor", "#FF0D47A1",
                "agreementCheckboxIcon", "http://127.0.0.1:18765/img?color=43A047&size=14");
        GameSDK.getInstance().showGameTerms();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        Button accept = dialog.findViewById(ResourceUtil.getId(activity, "gs_id_terms_accept"));
        Button refuse = dialog.findViewById(ResourceUtil.getId(activity, "gs_id_terms_refuse"));
        CheckBox agree = dialog.findViewById(ResourceUtil.getId(activity, "gs_id_terms_checkbox"));
        // With a main colour set, the accept button gets a state-list background and the refuse
        // button's text takes the main colour.
        assertTrue(accept.getBackground() instanceof StateListDrawable);
        assertEquals(Color.parseColor("#FF1E88E5"), refuse.getCurrentTextColor());
        Drawable before = agree.getButtonDrawable();
        // Compares object identity with the drawable held before the icon arrived.
        waitFor(() -> agree.getButtonDrawable() != before);

        EditText field = new EditText(activity);
        FeatureFlagsManager.getInstance().updateEditTextViewStyle(field);
        assertTrue(field.getBackground() instanceof StateListDrawable);
    }

    @Test
    public void withoutFlagsViewsKeepTheirLook() throws Exception {
        // An unparsable mainColor counts as no colour: the button keeps the very same background
        // object and text colour, and with commonWPSwitch unset the web-pay switch stays off.
        restartWithFlags("mainColor", "not-a-colour");
        Button button = new Button(activity);
        Drawable background = button.getBackground();
        int text = button.getCurrentTextColor();
        FeatureFlagsManager.getInstance().updateActivelyButtonStyle(button);
        FeatureFlagsManager.getInstance().updateTextViewColor(button);
        assertSame(background, button.getBackground());
        assertEquals(text, button.getCurrentTextColor());
        assertFalse(FeatureFlagsManager.getInstance().isCommonWPSwitchOn());
    }
}
