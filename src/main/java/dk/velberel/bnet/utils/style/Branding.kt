/*
 * Turns customer branding data, read from JSON by Gson through the SerializedName keys, into
 * values the Android UI can use. Colours are stored as hex digit strings without a leading '#',
 * and font choices as font resource names. color() maps each NBStyle.Color to a packed ARGB Int,
 * font() resolves a typeface from the app's font resources, and size() returns fixed text sizes.
 * Any branding value that is missing falls back to a constant in the companion object or to a
 * hard-coded hex literal, so a Branding with every field null still yields a full style.
 */
package dk.velberel.bnet.utils.style

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable because the branding payload may leave keys out, and Gson leaves an
 * absent key as null. Colour fields hold bare hex digits such as "4CC0A1", and font fields hold
 * resource entry names.
 */
data class Branding (
    @SerializedName("customer_font_light"                           ) val customer_font_light                            :String?,
    @SerializedName("customer_font_regular"                         ) val customer_font_regular                          :String?,
    @SerializedName("customer_font_bold"                            ) val customer_font_bold                             :String?,

    @SerializedName("customer_font_color_light_background"          ) val customer_font_color_light_background           :String?,
    @SerializedName("customer_font_color_dark_background"           ) val customer_font_color_dark_background            :String?,
    @SerializedName("customer_font_color_grayed_text"               ) val customer_font_color_grayed_text                :String?,
    @SerializedName("customer_font_color_text_button"               ) val customer_font_color_text_button                :String?,
    @SerializedName("customer_font_color_textfield_placeholders"    ) val customer_font_color_textfield_placeholders     :String?,

    @SerializedName("customer_color_checkin"                        ) val customer_color_checkin                         :String?,
    @SerializedName("customer_color_checkout"                       ) val customer_color_checkout                        :String?,
    @SerializedName("customer_color_slider_off_background"          ) val customer_color_slider_off_background           :String?,
    @SerializedName("customer_color_slider_on_background"           ) val customer_color_slider_on_background            :String?,
    @SerializedName("customer_color_login_button"                   ) val customer_color_login_button                    :String?,
    @SerializedName("customer_color_login_forgot_password"          ) val customer_color_login_forgot_password           :String?,
    @SerializedName("customer_color_user_initials_background"       ) val customer_color_user_initials_background        :String?,
    @SerializedName("customer_color_more_menu_header_background"    ) val customer_color_more_menu_header_background     :String?,
    @SerializedName("customer_color_colored_form_headers"           ) val customer_color_colored_form_headers            :String?,
    @SerializedName("customer_color_navigationbar_buttons"          ) val customer_color_navigationbar_buttons           :String?,
    @SerializedName("customer_color_empty_view_header"              ) val customer_color_empty_view_header               :String?,
    @SerializedName("customer_color_badge"                          ) val customer_color_badge                           :String?,
    @SerializedName("customer_color_picker_selected_icon_background") val customer_color_picker_selected_icon_background :String?,
    @SerializedName("customer_color_user_selected_values"           ) val customer_color_user_selected_values            :String?,
) : Serializable {

    // Prepends '#' to the chosen string before parsing, so every value must be six (RRGGBB) or
    // eight (AARRGGBB) hex digits with no '#' of its own. A stored "#4CC0A1" would become
    // "##4CC0A1", which Color.parseColor rejects by throwing IllegalArgumentException. For
    // example, a null customer_color_checkin gives "#77D772", which parses to 0xFF77D772.
    fun color (color: NBStyle.Color) : Int {
        return Color.parseColor("#" + when (color) {
            // Branded cases use the customer value and otherwise fall back through the elvis
            // operator.
            NBStyle.Color.text_on_light_background        -> customer_font_color_light_background           ?: "000000"
            NBStyle.Color.text_on_colored_backgroound     -> customer_font_color_dark_background            ?: "ffffff"
            NBStyle.Color.text_less_important             -> customer_font_color_grayed_text                ?: default_less_important
            NBStyle.Color.text_link                       -> customer_font_color_text_button                ?: default_font_color_text_link
            NBStyle.Color.text_placeholder                -> customer_font_color_textfield_placeholders     ?: default_textfield_placeholder
            // Literal cases such as this one ignore branding completely and cannot be changed by
            // the customer payload.
            NBStyle.Color.text_negative                   -> "E11F23"
            NBStyle.Color.black                           -> "000000"
            NBStyle.Color.dataPickerModalBackground       -> "F5F5F5"
            NBStyle.Color.stringPickerModalBackground     -> "F5F5F5"
            // user_changed_text and user_selected_values both read
            // customer_color_user_selected_values, so changing one changes the other.
            NBStyle.Color.user_changed_text               -> customer_color_user_selected_values            ?: default_brand_color
            NBStyle.Color.sick_end_view_background        -> "3478F8"
            NBStyle.Color.sick_prolong_view_background    -> "78C7F6"
            // This is the only eight-digit literal. Its leading 00 is the alpha byte, giving fully
            // transparent white, 0x00FFFFFF.
            NBStyle.Color.transparent                     -> "00FFFFFF"
            NBStyle.Color.checkin                         -> customer_color_checkin                         ?: default_color_checkin
            NBStyle.Color.checkout                        -> customer_color_checkout                        ?: default_color_checkout
            NBStyle.Color.switch_on                       -> customer_color_slider_on_background            ?: default_brand_color
            NBStyle.Color.switch_off                      -> customer_color_slider_off_background           ?: default_color_switch_off
            NBStyle.Color.profile_initials_background     -> customer_color_user_initials_background        ?: default_brand_color
            NBStyle.Color.navigationbar_buttons           -> customer_color_navigationbar_buttons           ?: default_brand_color
            NBStyle.Color.more_menu_header                -> customer_color_more_menu_header_background     ?: default_brand_color
            NBStyle.Color.login_button                    -> customer_color_login_button                    ?: default_brand_color
            NBStyle.Color.login_forgot_button             -> customer_color_login_forgot_password           ?: default_brand_color
            NBStyle.Color.empty_view_header               -> customer_color_empty_view_header               ?: default_brand_color
            NBStyle.Color.old_form_headers                -> customer_color_colored_form_headers            ?: default_brand_color
            NBStyle.Color.badge                           -> customer_color_badge                           ?: default_color_badge
            NBStyle.Color.go_to_top_button_background     -> "ffffff"
            NBStyle.Color.fragment_background             -> "ffffff"
            NBStyle.Color.picker_selected_icon_background -> customer_color_picker_selected_icon_background ?: default_brand_color
            NBStyle.Color.user_selected_values            -> customer_color_user_selected_values            ?: default_brand_color
        })
    }

    // Chooses a resource name for the weight, using the customer name or else a default. It then
    // looks that name up in the app's own "font" resources and returns Typeface.DEFAULT if no such
    // resource exists. The return type is nullable because ResourcesCompat.getFont is declared
    // nullable.
    fun font (weight: NBStyle.Weight, context: Context) : Typeface? {
        val name = when (weight) {
            NBStyle.Weight.light    -> customer_font_light      ?: default_font_name_light
            NBStyle.Weight.regular  -> customer_font_regular    ?: default_font_name_regular
            NBStyle.Weight.bold     -> customer_font_bold       ?: default_font_name_bold
        }
        val default = Typeface.DEFAULT
        // getIdentifier needs the bare resource entry name, for example "helveticaneue_light",
        // with no file extension or "R.font." prefix. It returns 0 when nothing matches.
        val resourceId = context.resources.getIdentifier(name, "font", context.packageName)
        // This early return keeps an unknown customer font name from reaching getFont with an
        // invalid id.
        if (resourceId == 0) { return default }
        return ResourcesCompat.getFont(context, resourceId)
    }

    // Returns fixed size numbers that branding cannot override. The unit is left to the caller
    // that applies these values.
    fun size (size: NBStyle.Size) : Float {
        return when (size) {
            NBStyle.Size.text_title_large   -> 20.0f
            NBStyle.Size.text_title_medium  -> 18.0f
            NBStyle.Size.text_normal        -> 16.0f
            NBStyle.Size.text_medium        -> 14.0f
            NBStyle.Size.text_block         -> 12.0f
            NBStyle.Size.text_small         -> 10.0f
            NBStyle.Size.text_very_small    -> 8.0f
            // tabbar_items uses the same value as text_title_medium, and button_text_normal
            // (below) uses the same value as text_very_small.
            NBStyle.Size.tabbar_items       -> 18.0f
            NBStyle.Size.feed_text_block    -> 15.0f
            NBStyle.Size.button_text_normal -> 8.0f
        }
    }

    // Fallback values for color() and font(). Colour constants follow the same bare-hex format as
    // the fields, because color() adds the '#' itself.
    companion object {
        /**
         * default_brand_color is the fallback for most branded UI elements. Changing it recolours
         * every case in color() that falls back to it.
         */
        const val default_brand_color               = "4CC0A1"
        const val default_font_color_text_link      = "3F8FF7"
        const val default_color_text                = "444444"
        const val default_color_switch_off          = "E9E9EB"
        const val default_color_checkin             = "77D772"
        const val default_color_checkout            = "3478F8"
        const val default_color_badge               = "FF0000"

        /**
         * Placeholder and less-important text fall back to these greys when the customer provides
         * no colours.
         */
        const val default_textfield_placeholder     = "ADADAD"
        const val default_less_important            = "999999"

        /**
         * Font defaults are resource names that font() looks up in the app's font resources. If
         * the resource is not packaged, font() falls back to Typeface.DEFAULT.
         */
        const val default_font_name_regular         = "helveticaneue"
        const val default_font_name_light           = "helveticaneue_light"
        /**
         * The bold default names the same resource as the regular default. Without a customer bold
         * font, bold text therefore uses the regular face.
         */
        const val default_font_name_bold            = "helveticaneue"
    }
}
