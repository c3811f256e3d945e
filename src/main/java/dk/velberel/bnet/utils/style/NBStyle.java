package dk.velberel.bnet.utils.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.api.ApplicationContext;

/**
 * The app's look: colours, fonts and text sizes come from the current {@link Branding}, which the
 * server's style guide replaces through {@link #reLoadBrand}. Until then every value is Branding's default.
 */
public final class NBStyle {

    private static volatile Branding brand = defaultBranding();
    private static volatile Context appContext;

    private NBStyle() {
    }

    /** Named colours; {@link #intValue()} is the colour of the current Branding. */
    public enum Color {
        text_on_light_background, text_on_colored_backgroound, text_less_important, text_link, text_placeholder,
        text_negative, black,
        dataPickerModalBackground, stringPickerModalBackground, user_changed_text, sick_end_view_background,
        sick_prolong_view_background, transparent,
        checkin, checkout, switch_on, switch_off,
        profile_initials_background, navigationbar_buttons, more_menu_header, login_button, login_forgot_button,
        empty_view_header, old_form_headers, badge,
        go_to_top_button_background, fragment_background, picker_selected_icon_background, user_selected_values;

        public int intValue() {
            return brand.color(this);
        }
    }

    /** Font weights; {@link #typeface()} is the current Branding's font for the weight. */
    public enum Weight {
        light, regular, bold;

        public Typeface typeface() {
            Context context = context();
            return context == null ? Typeface.DEFAULT : brand.font(this, context);
        }
    }

    /** Text sizes; {@link #value()} is the size in sp. */
    public enum Size {
        text_title_large, text_title_medium, text_normal, text_medium, text_block, text_small, text_very_small,
        tabbar_items, feed_text_block, button_text_normal;

        public float value() {
            return brand.size(this);
        }
    }

    /**
     * Makes the Branding current for every later style call.
     */
    public static void reLoadBrand(Branding branding, Context context) {
        remember(context);
        if (branding != null) {
            brand = branding;
        }
    }

    /**
     * Gives the text view the weight's font, the size (sp) and the colour.
     */
    public static void textView(TextView textView, Weight weight, Size size, Color color) {
        remember(textView.getContext());
        textView.setTypeface(weight.typeface());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value());
        textView.setTextColor(color.intValue());
    }

    /**
     * Fills the view's background with the colour.
     */
    public static void backgroundColor(View view, Color color) {
        view.setBackgroundColor(color.intValue());
    }

    /**
     * Styles the menu item's title with the weight's font, the size and the colour.
     */
    public static void menuItem(MenuItem menuItem, Weight weight, Size size, Color color) {
        CharSequence title = menuItem.getTitle();
        SpannableString styled = new SpannableString(title == null ? "" : title);
        int end = styled.length();
        styled.setSpan(new ForegroundColorSpan(color.intValue()), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new AbsoluteSizeSpan(Math.round(size.value()), true), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Typeface typeface = weight.typeface();
        if (typeface != null) {
            styled.setSpan(new TypefaceSpan(typeface), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        menuItem.setTitle(styled);
    }

    private static Branding defaultBranding() {
        return new Branding(null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null);
    }

    private static void remember(Context context) {
        if (context != null) {
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
        }
    }

    private static Context context() {
        Context context = appContext;
        return context != null ? context : ApplicationContext.getInstance();
    }

    /** Sets a typeface on the span's text (android.text.style.TypefaceSpan(Typeface) needs API 28). */
    private static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
