/*
 * Republishes string resource IDs from the generated R class as int constants in app.res, covering
 * error messages, labels, titles, hints and a few configuration strings. Every field just copies
 * the R.string value of the same name, so getString(StringRes.label_ok) resolves exactly as
 * getString(R.string.label_ok) would.
 */
package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's string resources, as the widget library reads them.
 */
public final class StringRes
{
    /**
     * These two hold resource IDs, not the ad unit strings themselves; the actual text has to be
     * read through a Context or Resources call at run time.
     */
    public static final int admob_banner = R.string.admob_banner;
    public static final int admob_interstitial = R.string.admob_interstitial;
    public static final int app_name_internal = R.string.app_name_internal;
    public static final int error_delete_confirmation = R.string.error_delete_confirmation;
    public static final int error_discard_changes = R.string.error_discard_changes;
    public static final int error_enter_the_field = R.string.error_enter_the_field;
    public static final int error_enter_valid_value = R.string.error_enter_valid_value;
    public static final int error_future_date_selected = R.string.error_future_date_selected;
    public static final int error_general = R.string.error_general;
    public static final int hint_search_default = R.string.hint_search_default;
    public static final int info_are_you_sure = R.string.info_are_you_sure;
    public static final int info_facebook_like = R.string.info_facebook_like;
    public static final int info_pro_feature = R.string.info_pro_feature;
    public static final int info_whatsapp_share = R.string.info_whatsapp_share;
    public static final int label_bad = R.string.label_bad;
    public static final int label_good = R.string.label_good;
    public static final int label_great = R.string.label_great;
    public static final int label_like = R.string.label_like;
    public static final int label_no = R.string.label_no;
    public static final int label_ok = R.string.label_ok;
    public static final int label_okay = R.string.label_okay;
    public static final int label_privacy_policy = R.string.label_privacy_policy;
    public static final int label_share = R.string.label_share;
    public static final int label_terrible = R.string.label_terrible;
    public static final int label_yes = R.string.label_yes;
    /**
     * Like every entry, this is an ID only; its text and any formatting come from the string
     * resource it points to.
     */
    public static final int string_placeholder = R.string.string_placeholder;
    public static final int title_feedback = R.string.title_feedback;
    public static final int title_like_facebook = R.string.title_like_facebook;
    public static final int title_whatsapp_share = R.string.title_whatsapp_share;
}
