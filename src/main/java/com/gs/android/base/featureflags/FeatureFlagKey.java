/*
 * Names the keys looked up in the feature-flag map: image URLs for icons, colour strings that are
 * later passed to Color.parseColor, and one switch read as a boolean string.
 */
package com.gs.android.base.featureflags;

public interface FeatureFlagKey {


    String ANNOUNCEMENT_SELECT = "announcementSelectIcon";

    String WELCOME = "welcomeIcon";

    String LOGO = "logoIcon";

    String NET_PROBE = "netProbeIcon";

    String NET_ERROR = "netErrorIcon";

    String UPGRADE = "upgradeIcon";

    String RESET_PWD = "resetPwdIcon";

    String CUSTOMER_SERVICE = "customServiceIcon";

    String LOGOUT = "logoutIcon";

    String AGREEMENT_CHECKBOX_ICON = "agreementCheckboxIcon";

    /**
     * Colour values stay text in the map; FeatureFlagsManager parses them and treats a missing or
     * unparseable value as no colour.
     */
    String MAIN_COLOR = "mainColor";

    String LAST_LOGIN_COLOR = "lastLoginColor";

    String MAIN_DARK_COLOR = "mainDarkColor";

    String CLOUD_STORAGE_DARK_COLOR = "cloudStorageDarkColor";

    /**
     * "true" lets payments open the web cashier.
     */
    String COMMON_WP_SWITCH = "commonWPSwitch";

}
