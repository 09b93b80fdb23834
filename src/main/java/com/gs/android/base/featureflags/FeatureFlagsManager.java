/*
 * Reads remote feature flags and applies them to SDK views as colours, icons and backgrounds. init
 * starts FeatureFlagsAPI with device, user and app identifiers. The first later call of a getter
 * or update method runs initFeaturesData, which reads getAllFeature into featureFlagDataMap once,
 * starts image preloads and pushes two colours to CloudStorageService. The update methods either
 * build StateListDrawable backgrounds from the main and dark colours, leaving a view untouched
 * when a colour is missing or unparseable, or load icon URLs from the flags. Bitmaps for the
 * checkbox, welcome and announcement icons are shared through cacheBitMap, so later views reuse
 * them without another download.
 */
package com.gs.android.base.featureflags;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.featureflag.FeatureFlagsAPI;
import com.base.imageloader.Callback;
import com.base.imageloader.ImageLoader;
import com.base.imageloader.Target;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.service.CloudStorageService;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureFlagsManager {

    private static String TAG = "FeatureFlagsManager";
    /**
     * Null until initFeaturesData runs, and stays null if getAllFeature returned null; every
     * reader checks for null after calling initFeaturesData.
     */
    private Map<String, String> featureFlagDataMap = null;
    /**
     * Bitmaps keyed by flag key name, filled by precacheBitmap callbacks and by the download
     * targets in updateTvLeftDrawable and updateCheckBox. A ConcurrentHashMap lets loader
     * callbacks put entries while other code reads them.
     */
    private Map<String, Bitmap> cacheBitMap = new ConcurrentHashMap<>();
    /**
     * Set true on the first initFeaturesData call whatever that call finds, so the flag map is
     * read only once for this instance.
     */
    private boolean featureFlagInit = false;


    /**
     * Volatile so that threads skipping the lock in getInstance see a fully constructed object.
     */
    private static volatile FeatureFlagsManager instance;

    public static FeatureFlagsManager getInstance() {
        if (instance == null) {
            synchronized (FeatureFlagsManager.class) {
                if (instance == null) {
                    instance = new FeatureFlagsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing unless the application context is an Application. It only starts the API; the
     * flag values are pulled later by initFeaturesData, because the finish callback below is
     * empty.
     */
    public void init() {
        if (GameModel.getApplicationContext() == null) {
            return;
        }
        if (GameModel.getApplicationContext() instanceof Application) {
            Application application = (Application) GameModel.getApplicationContext();
            User user = UserModel.getInstance().getUser();
            // An empty uid is sent when nobody is logged in, so flags can still be requested
            // before login.
            String uid = "";
            if (user != null) {
                uid = user.getUid();
            }
            // Host and path together name the flag config endpoint; the remaining arguments pass
            // device id, brand, model, OS API level, user id, app id, channel and product id.
            FeatureFlagsAPI.getInstance().init(application, Host.featureFlagsHost, "/sdk-hot-deploy/featureFlag/client/config"
                    , GameModel.getUdid(), GameModel.getBrand(), GameModel.getModel(), String.valueOf(Build.VERSION.SDK_INT),
                    uid, GameModel.getAppId(), GameModel.getChannelId(),
                    GameModel.getCurrentPlatform().getFeatureFlagProductId(), "3.6.0", new FeatureFlagsAPI.OnFinish() {
                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }

    /**
     * Synchronized so two threads hitting getters at the same moment do not both read the map and
     * start the preloads twice.
     */
    private synchronized void initFeaturesData() {
        if (featureFlagInit) {
            return;
        }
        // Read once. If this returns null, every later getter sees null too, because
        // featureFlagInit is already true and the read is never repeated.
        featureFlagDataMap = FeatureFlagsAPI.getInstance().getAllFeature();
        featureFlagInit = true;
        if (featureFlagDataMap != null) {
            preCacheImage();

            String mainColor = featureFlagDataMap.get(FeatureFlagKey.MAIN_COLOR);
            String cloudStorageDarkColor = featureFlagDataMap.get(FeatureFlagKey.CLOUD_STORAGE_DARK_COLOR);

            try {
                // Both colours must be present. Color.parseColor throws IllegalArgumentException
                // on text such as "#12", and the catch absorbs it so flag loading still completes.
                if (!TextUtils.isEmpty(mainColor) && !TextUtils.isEmpty(cloudStorageDarkColor)) {
                    CloudStorageService.INSTANCE.resetRegisterInfo(
                            Color.parseColor(mainColor),
                            Color.parseColor(cloudStorageDarkColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts downloads for every icon key as soon as the flags arrive. Only the three keys passed
     * to precacheBitmap end up in cacheBitMap; the others are requested with fetch() and no
     * callback.
     */
    private void preCacheImage() {
        String logoUrl = featureFlagDataMap.get(FeatureFlagKey.LOGO);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(logoUrl).fetch();
        // These three keys go through precacheBitmap because their views are later served from
        // cacheBitMap at fixed sizes.
        precacheBitmap(FeatureFlagKey.AGREEMENT_CHECKBOX_ICON);
        precacheBitmap(FeatureFlagKey.WELCOME);
        precacheBitmap(FeatureFlagKey.ANNOUNCEMENT_SELECT);

        String netProbeUrl = featureFlagDataMap.get(FeatureFlagKey.NET_PROBE);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(netProbeUrl).fetch();

        String upgradeUrl = featureFlagDataMap.get(FeatureFlagKey.UPGRADE);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(upgradeUrl).fetch();

        String resetPwdUrl = featureFlagDataMap.get(FeatureFlagKey.RESET_PWD);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(resetPwdUrl).fetch();

        String customServiceUrl = featureFlagDataMap.get(FeatureFlagKey.CUSTOMER_SERVICE);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(customServiceUrl).fetch();

        String logoutUrl = featureFlagDataMap.get(FeatureFlagKey.LOGOUT);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(logoutUrl).fetch();

        String netErrorUrl = featureFlagDataMap.get(FeatureFlagKey.NET_ERROR);
        ImageLoader.getInstance(GameModel.getApplicationContext()).load(netErrorUrl).fetch();
    }

    /**
     * Downloads one icon at the pixel size its view will use and stores the bitmap under its key.
     * Only AGREEMENT_CHECKBOX_ICON, WELCOME and ANNOUNCEMENT_SELECT get a non-zero size.
     */
    private void precacheBitmap(String key){
        String url = featureFlagDataMap.get(key);

        int width = 0;
        int height = 0;
        // The checkbox size depends on the platform check. On any other platform the width stays
        // 0, and the guard below skips the preload.
        if (key.equals(FeatureFlagKey.AGREEMENT_CHECKBOX_ICON)) {
            if (GameModel.getCurrentPlatform().is0914PlatForm()) {
                width = DensityUtil.dip2px(GameModel.getApplicationContext(), 16);
                height = width;
            } else if (GameModel.getCurrentPlatform().is8877PlatForm()) {
                width = DensityUtil.dip2px(GameModel.getApplicationContext(), 12);
                height = width;
            }else if(GameModel.getCurrentPlatform().is9626PlatForm()){
                width = DensityUtil.dip2px(GameModel.getApplicationContext(), 14);
                height = width;
            }
        }
        if (key.equals(FeatureFlagKey.WELCOME)) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 21.3f);
            height = DensityUtil.dip2px(GameModel.getApplicationContext(), 20);
        }

        if (key.equals(FeatureFlagKey.ANNOUNCEMENT_SELECT)) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 24);
            height = DensityUtil.dip2px(GameModel.getApplicationContext(), 24);
        }
        // Requires a URL and a non-zero size; any key without a size rule, or a checkbox on an
        // unmatched platform, is skipped here.
        if(!TextUtils.isEmpty(url)  && width != 0 && height != 0){
            LogUtils.d(TAG, key + " start preload");
            // Uses the same dp sizes as updateTvLeftDrawable and updateCheckBox, so a cached
            // bitmap can be shown as is.
            ImageLoader.getInstance(GameModel.getApplicationContext()).load(url).resize(width, height).fetch(new Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    LogUtils.d(TAG, key + " init load cache successfully");
                    if(cacheBitMap != null){
                        cacheBitMap.put(key,bitmap);
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.d(TAG, key + " init load cache fail " + e.getMessage());
                }
            });
        }

    }

    /**
     * 包括sdk内，产品可能要用的颜色都用这个颜色去
     */
    public int getMainParseColor() {
        // Returns 0 for any unusable case: no context, no flag map, an empty value, or text
        // parseColor rejects. A flag of "#00000000" also parses to 0, so every caller that tests
        // for 0 treats it as no colour.
        if (GameModel.getApplicationContext() == null) {
            return 0;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return 0;
        }
        String mainColor = getMainColor();
        if (TextUtils.isEmpty(mainColor)) {
            return 0;
        }
        try {
            return Color.parseColor(mainColor);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取主色，包括sdk内，产品可能要用的颜色都用这个颜色
     */
    public String getMainColor() {
        if (GameModel.getApplicationContext() == null) {
            return "";
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return "";
        }
        // Returns null when the key is absent, unlike the "" returned in the two cases above;
        // getMainParseColor copes with both through TextUtils.isEmpty.
        return featureFlagDataMap.get(FeatureFlagKey.MAIN_COLOR);
    }

    /**
     * Whether the web cashier may be offered; off until the flags say "true".
     */
    public boolean isCommonWPSwitchOn() {
        // Off when there is no context or no flag map.
        if (GameModel.getApplicationContext() == null) {
            return false;
        }
        initFeaturesData();
        // Boolean.parseBoolean is true only for "true" in any letter case. "TRUE" turns the switch
        // on, while "1", "yes" or a missing key (null) leave it off.
        return featureFlagDataMap != null && Boolean.parseBoolean(featureFlagDataMap.get(FeatureFlagKey.COMMON_WP_SWITCH));
    }

    /**
     * Follows the same rules as getMainParseColor, but reads MAIN_DARK_COLOR. The button methods
     * use it for the pressed state.
     */
    private int getMainParseDarkColor() {
        if (GameModel.getApplicationContext() == null) {
            return 0;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return 0;
        }
        String mainColor = featureFlagDataMap.get(FeatureFlagKey.MAIN_DARK_COLOR);
        if (TextUtils.isEmpty(mainColor)) {
            return 0;
        }
        try {
            return Color.parseColor(mainColor);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a filled pill with a stroke of the same colour: main colour normally and dark colour
     * while pressed. Unless both colours are non-zero, the view keeps its layout background.
     */
    public void updateActivelyButtonStyle(TextView view) {
        if (getMainParseColor() == 0 || getMainParseDarkColor() == 0) {
            return;
        }
        if (view == null) {
            return;
        }

        int mainColor = getMainParseColor();
        int mainDarkColor = getMainParseDarkColor();
        int cornerRadius = DensityUtil.dip2px(GameModel.getApplicationContext(), 33.33f); //设置圆角半径
        int strokeWidth = DensityUtil.dip2px(GameModel.getApplicationContext(), 0.67f); //描边宽度

        GradientDrawable defaultDrawable = createButtonDrawable(mainColor, cornerRadius, strokeWidth, mainColor);
        GradientDrawable pressedDrawable = createButtonDrawable(mainDarkColor, cornerRadius, strokeWidth, mainDarkColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed is added first because StateListDrawable uses the first matching entry, and an
        // empty state set matches every state; reversed, the pressed look would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        view.setBackground(stateListDrawable);
    }

    /**
     * Outlined variant: white fill with a main-colour stroke and main-colour text, switching to a
     * dark fill while pressed. Needs both colours to be non-zero.
     */
    public void updateNegativeButtonStyle(Button view) {
        if (getMainParseColor() == 0 || getMainParseDarkColor() == 0) {
            return;
        }
        if (view == null) {
            return;
        }

        int mainColor = getMainParseColor();
        int mainDarkColor = getMainParseDarkColor();
        int cornerRadius = DensityUtil.dip2px(GameModel.getApplicationContext(), 33.33f); //设置圆角半径
        int strokeWidth = DensityUtil.dip2px(GameModel.getApplicationContext(), 0.67f); //描边宽度

        GradientDrawable defaultDrawable = createButtonDrawable(Color.WHITE, cornerRadius, strokeWidth, mainColor);
        GradientDrawable pressedDrawable = createButtonDrawable(mainDarkColor, cornerRadius, strokeWidth, mainDarkColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        view.setBackground(stateListDrawable);

        view.setTextColor(mainColor);
    }

    /**
     * Transparent field with a thin border that is the fixed colour literal normally and the main
     * colour when pressed, selected or focused. Only the main colour is required.
     */
    public void updateEditTextViewStyle(EditText view) {
        if (getMainParseColor() == 0) {
            return;
        }
        if (view == null) {
            return;
        }

        int mainColor = getMainParseColor();
        int cornerRadius = DensityUtil.dip2px(GameModel.getApplicationContext(), 33.33f); //设置圆角半径
        int strokeWidth = DensityUtil.dip2px(GameModel.getApplicationContext(), 0.33f); //描边宽度

        GradientDrawable defaultDrawable = createButtonDrawable(Color.TRANSPARENT, cornerRadius, strokeWidth, Color.parseColor("#FFBDBDBD"));
        GradientDrawable pressedDrawable = createButtonDrawable(Color.TRANSPARENT, cornerRadius, strokeWidth, mainColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        // The catch-all entry goes last so the three highlighted states above take precedence.
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        view.setBackground(stateListDrawable);
    }

    /**
     * Rounded rectangle with corner radius in pixels. A negative strokeWidth skips the stroke;
     * updateActivelyLoginEmailButtonStyle passes -1 for both stroke arguments to get a borderless
     * button.
     */
    private GradientDrawable createButtonDrawable(int color, int cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(color); // 设置填充颜色
        if (strokeWidth >= 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor); // 设置描边宽度和描边颜色
        }
        return gradientDrawable;
    }


    /**
     * Puts the flag icon for key on the left of the text. It uses the cached bitmap when there is
     * one; otherwise it downloads the icon and caches it for the next call.
     */
    public void updateTvLeftDrawable(TextView textView, final String key) {
        if (GameModel.getApplicationContext() == null
                || textView == null) {
            return;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return;
        }
        final String url = featureFlagDataMap.get(key);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The welcome icon also recolours the text with the main colour, before the icon is even
        // loaded.
        if (key.equals(FeatureFlagKey.WELCOME)) {
            updateTextViewColor(textView);
        }

        if(cacheBitMap != null && cacheBitMap.get(key) != null){
            BitmapDrawable drawable = new BitmapDrawable(GameModel.getApplicationContext().getResources(), cacheBitMap.get(key));
            // setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
            // to the bitmap's own size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
            LogUtils.d(TAG, key + " use cache");
            return;
        }

        LogUtils.d(TAG, key + " start down");

        // Only WELCOME and ANNOUNCEMENT_SELECT have a size rule here; any other key reaches resize
        // with 0 and 0.
        int width = 0;
        int height = 0;
        if (key.equals(FeatureFlagKey.WELCOME)) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 21.3f);
            height = DensityUtil.dip2px(GameModel.getApplicationContext(), 20);
        } else if (key.equals(FeatureFlagKey.ANNOUNCEMENT_SELECT)) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 24);
            height = DensityUtil.dip2px(GameModel.getApplicationContext(), 24);
        }

        // On success the bitmap is shown and cached, so the next call for this key takes the cache
        // path above. A failure leaves the view unchanged.
        ImageLoader.getInstance(textView.getContext()).load(url).resize(width, height).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                if (GameModel.getApplicationContext() == null || bitmap == null) {
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(GameModel.getApplicationContext().getResources(), bitmap);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                if (cacheBitMap != null) {
                    cacheBitMap.put(key,bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });


    }

    /**
     * Loads the URL for any key straight into the view, with no resize and no use of cacheBitMap.
     */
    public void updateImageSource(ImageView imageView, String key) {
        if (GameModel.getApplicationContext() == null
                || imageView == null
                || TextUtils.isEmpty(key)) {
            return;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return;
        }
        String url = featureFlagDataMap.get(key);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance(imageView.getContext()).load(url).into(imageView);
    }


    /**
     * Applies the main colour to the text only when it parses to non-zero.
     */
    public void updateTextViewColor(TextView textView) {
        if (getMainParseColor() == 0) {
            return;
        }
        if (textView == null) {
            return;
        }
        textView.setTextColor(getMainParseColor());
    }

    /**
     * Gives the label a rounded background in LAST_LOGIN_COLOR, which is independent of the main
     * and dark colours.
     */
    public void updateLastLoginTextViewBackground(TextView textView) {
        if (GameModel.getApplicationContext() == null
                || textView == null) {
            return;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return;
        }
        String mainColor = featureFlagDataMap.get(FeatureFlagKey.LAST_LOGIN_COLOR);
        if (TextUtils.isEmpty(mainColor)) {
            return;
        }
        // parseColor throws on malformed text; the catch leaves the view's background as it was.
        try {
            int color = Color.parseColor(mainColor);
            int cornerRadius = DensityUtil.dip2px(GameModel.getApplicationContext(), 4);
            int width = DensityUtil.dip2px(GameModel.getApplicationContext(), 52);
            int height = DensityUtil.dip2px(GameModel.getApplicationContext(), 16);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setColor(color); // 设置填充颜色
            // Sets an intrinsic size of 52 x 16 dp on the drawable, alongside the 4 dp corner
            // radius.
            gradientDrawable.setSize(width, height);

            textView.setBackground(gradientDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Borderless pill with 35 dp corners: main colour normally, dark colour while pressed. Needs
     * both colours to be non-zero.
     */
    public void updateActivelyLoginEmailButtonStyle(View view) {
        if (getMainParseColor() == 0 || getMainParseDarkColor() == 0) {
            return;
        }
        if (view == null) {
            return;
        }
        int mainColor = getMainParseColor();
        int mainDarkColor = getMainParseDarkColor();
        int cornerRadius = DensityUtil.dip2px(GameModel.getApplicationContext(), 35); //设置圆角半径
        GradientDrawable defaultDrawable = createButtonDrawable(mainColor, cornerRadius, -1, -1);
        GradientDrawable pressedDrawable = createButtonDrawable(mainDarkColor, cornerRadius, -1, -1);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        view.setBackground(stateListDrawable);
    }

    /**
     * Replaces the checkbox button image. The checked state shows the flag icon, and every other
     * state shows the bundled unchecked drawable. It reuses the preloaded bitmap when present;
     * otherwise it downloads the icon and caches it.
     */
    public void updateCheckBox(final CheckBox checkBox) {
        if (GameModel.getApplicationContext() == null
                || checkBox == null) {
            return;
        }
        initFeaturesData();
        if (featureFlagDataMap == null) {
            return;
        }
        String url = featureFlagDataMap.get(FeatureFlagKey.AGREEMENT_CHECKBOX_ICON);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String key = FeatureFlagKey.AGREEMENT_CHECKBOX_ICON;

        //先查找缓存
        if (cacheBitMap != null && cacheBitMap.get(key) != null) {
            BitmapDrawable drawable = new BitmapDrawable(GameModel.getApplicationContext().getResources(), cacheBitMap.get(key));
            // The unchecked image is looked up by resource name, so it stays the same whatever the
            // flags say.
            Drawable uncheckDrawable = GameModel.getApplicationContext().getResources().getDrawable(
                    ResourceUtil.getDrawableId(GameModel.getApplicationContext(), "gs_ic_sdk_terms_checkbox_off"));

            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
            // An empty state array matches everything, so it must come after state_checked for the
            // checked icon to appear.
            stateDrawable.addState(new int[0], uncheckDrawable);
            checkBox.setButtonDrawable(stateDrawable);

            LogUtils.d(TAG, key + " use cache");
            return;
        }

        LogUtils.d(TAG, key + " start down");
        int width = 0;
        int height = 0;
        // Same platform sizes as precacheBitmap. On an unmatched platform, resize receives 0 and
        // 0.
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 16);
            height = width;
        } else if (GameModel.getCurrentPlatform().is8877PlatForm()) {
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 12);
            height = width;
        }else if(GameModel.getCurrentPlatform().is9626PlatForm()){
            width = DensityUtil.dip2px(GameModel.getApplicationContext(), 14);
            height = width;
        }

        // When the download succeeds, it builds the same two-state drawable as the cache path and
        // stores the bitmap, so later checkboxes skip the download.
        ImageLoader.getInstance(checkBox.getContext()).load(url).resize(width, height).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                if (GameModel.getApplicationContext() == null || bitmap == null) {
                    return;
                }

                Drawable uncheckDrawable = GameModel.getApplicationContext().getResources().getDrawable(
                        ResourceUtil.getDrawableId(GameModel.getApplicationContext(), "gs_ic_sdk_terms_checkbox_off"));


                BitmapDrawable drawable = new BitmapDrawable(GameModel.getApplicationContext().getResources(), bitmap);
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
                stateDrawable.addState(new int[0], uncheckDrawable);
                checkBox.setButtonDrawable(stateDrawable);

                if (cacheBitMap != null) {
                    cacheBitMap.put(key, bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }


}
