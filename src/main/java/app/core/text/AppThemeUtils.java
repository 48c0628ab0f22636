/*
 * Static helpers that resolve theme colors, typefaces and bitmaps for a Context, plus integer
 * color math. Color getters read either a theme attribute through obtainStyledAttributes or a
 * color resource through ResourcesCompat with the context's theme. Bitmap loading inflates a
 * vector drawable, optionally tints it, and draws it into a 32dp square bitmap via toSizedBitmap.
 * isLightColor, withAlpha, withHalfAlpha, blendColors and interpolate work only on packed ARGB
 * ints.
 */
package app.core.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.res.Attr;
import app.res.Color2;

public class AppThemeUtils {

    /**
     * Any exception while loading the font asset yields Typeface.DEFAULT, so callers get a usable
     * typeface instead of an error.
     */
    public static Typeface getRegularTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.otf");
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Bitmap loadBitmap(Context context, int ResId){
        // Passes -1 as the tint, which fails the colorTint > 0 check, so the icon keeps its own
        // colors.
        return loadTintedBitmap(context, ResId, -1);
    }

    public static Bitmap loadTintedBitmap(Context context, int ResId, int colorTint){
        Bitmap bitmap;
        // The output is always 32dp square, whatever the vector's own intrinsic size.
        int imageSizePx = DensityUtils.dpToPx(32f, context.getResources());
        VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), ResId, context.getTheme());
        if ( icon != null ) {
            // colorTint is a color resource id, not a color value; it is resolved through
            // getResourceColor, and only positive ids apply a tint. SRC_IN keeps the icon's alpha
            // shape and replaces its colors with the tint.
            if ( colorTint > 0 ) {
                DrawableCompat.setTint(icon, getResourceColor(context, colorTint));
                DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            }
        }
        bitmap = toSizedBitmap(icon, imageSizePx);
        return bitmap;
    }

    public static int getResourceColor(Context context, int colorId){
        return ResourcesCompat.getColor(context.getResources(), colorId, context.getTheme());
    }

    public static int getPrimaryColor(Context context){
        int[] attribute = new int[] {Attr.colorPrimary};
        // A style id of 0 makes the lookup resolve the attribute from the context's theme; index 0
        // is the single requested attribute, and 0 is returned when the theme does not set it.
        // recycle must come after getColor, since the array is handed back for reuse.
        TypedArray array = context.obtainStyledAttributes(new TypedValue().data, attribute);
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static int getAccentColor(Context context) {
        int[] attribute = new int[] {Attr.colorAccent};
        TypedArray array = context.obtainStyledAttributes(new TypedValue().data, attribute);
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static int getAccentLightColor(Context context) {
        int[] attribute = new int[] {Attr.colorAccentLight};
        TypedArray array = context.obtainStyledAttributes(new TypedValue().data, attribute);
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static Typeface getBoldTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.otf");
        } catch (Exception e) {
            return Typeface.DEFAULT_BOLD;
        }
    }

    public static int getBackgroundColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_background, context.getTheme());
    }

    public static int getBackgroundSecondaryColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_background_secondary, context.getTheme());
    }

    public static int getBackgroundTertiaryColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_background_secondary_2, context.getTheme());
    }

    public static int getAccentSecondaryColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_accent_secondary_2, context.getTheme());
    }

    public static int getPrimaryTextColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_primary_text, context.getTheme());
    }

    public static int getSecondaryTextColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_secondary_text, context.getTheme());
    }

    public static int getDisabledWidgetColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_disabled_widget, context.getTheme());
    }

    public static int getIconColor(Context context){
        int[] attribute = new int[] {Attr.colorIcon};
        TypedArray array = context.obtainStyledAttributes(new TypedValue().data, attribute);
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static int getIconInverseColor(Context context){
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_icon_color_inverse, context.getTheme());
    }

    public static int getPrimaryTextInverseColor(Context context) {
        return ResourcesCompat.getColor(context.getResources(), Color2.utils_primary_text_inverse, context.getTheme());
    }

    // Perceived brightness from weighted squared RGB components
    public static boolean isLightColor(int color) {
        double r = Color.red(color)*Color.red(color);
        double g = Color.green(color)*Color.green(color);
        double b = Color.blue(color)*Color.blue(color);
        // Takes a weighted root of squared channels on a 0 to 255 scale, with weights summing to
        // 1, and counts values above 130 as light. For example, white gives 255 (light), while
        // pure red gives sqrt(0.241) × 255 ≈ 125 (dark).
        double value = Math.sqrt(0.241 * r + 0.691 * g + 0.068 * b);
        return (value > 130);
    }

    public static int withAlpha(int color, float alpha) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // alpha is expected in 0..1; 0.5 gives 127.5, which rounds to 128, one more than the fixed
        // 127 used by withHalfAlpha.
        int a = Math.round(255 * alpha);
        return Color.argb(a, r, g, b);
    }

    public static int withHalfAlpha(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(127, r, g, b);
    }

    /**
     * Blends linearly per channel, including alpha, where ratio 0 gives color1 and 1 gives color2;
     * the early returns skip the math for identical colors and exact endpoints.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        if ( color1 == color2 ) {
            return color2;
        }

        if ( ratio == 0 ) {
            return color1;
        }

        if ( ratio == 1 ) {
            return color2;
        }

        int a = interpolate(Color.alpha(color1), Color.alpha(color2), ratio);
        int r2 = interpolate(Color.red(color1), Color.red(color2), ratio);
        int g2 = interpolate(Color.green(color1), Color.green(color2), ratio);
        int b2 = interpolate(Color.blue(color1), Color.blue(color2), ratio);

        return Color.argb(a, r2, g2, b2);
    }

    private static int interpolate(int a, int b, float proportion) {
        // Rounds to the nearest int; for example, a=0, b=255 and proportion 0.25 give 63.75, which
        // becomes 64.
        return Math.round(a + (b - a) * proportion);
    }

    /**
     * A BitmapDrawable returns its own backing bitmap; any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic width and height.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // setBounds must come before draw, because a drawable paints only within its bounds and by
        // default those are empty.
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Works like toBitmap, but draws non-bitmap drawables into an imageSizePx square; a
     * BitmapDrawable is returned at its own size, and imageSizePx is ignored.
     */
    public static Bitmap toSizedBitmap(Drawable drawable, int imageSizePx) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                imageSizePx,
                imageSizePx,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean containsValue(int[] array, int value){
        // A null array is treated as not containing the value; otherwise the array is scanned in
        // order until the first match.
        if ( array == null )
            return false;
        for(int item : array)
            if(item == value)
                return true;
        return false;
    }
}
