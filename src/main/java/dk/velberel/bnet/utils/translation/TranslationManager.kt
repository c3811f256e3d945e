package dk.velberel.bnet.utils.translation

import android.content.Context
import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue

/**
 * Turns translation keys into text. A key is the name of a string resource; its text is returned as
 * stored, so "%1$s"-style placeholders are left for the caller's String.format.
 */
class TranslationManager {

    companion object {

        /**
         * The text of the string resource named [key], or null when the key is null/empty or no such
         * resource exists.
         */
        @JvmStatic
        fun getLokalisedString(key: String?, context: Context?): String? {
            if (key.isNullOrEmpty() || context == null) {
                return null
            }
            val id = context.resources.getIdentifier(key, "string", context.packageName)
            return if (id == 0) null else context.getString(id)
        }

        /**
         * The text of the string resource named [name]; the name itself when there is none.
         */
        @JvmStatic
        fun getStringResourceByName(name: String?, context: Context?): String {
            return getLokalisedString(name, context) ?: (name ?: "")
        }

        /** The form field's title as shown above its input. */
        @JvmStatic
        fun getDisplayNameForFormField(field: GenericFormField, context: Context): String {
            return field.getTitle(context)
        }

        /** The dropdown choice's title as shown in the picker. */
        @JvmStatic
        fun getDisplayNameForDropdownItem(value: GenericFormPickerValue, context: Context): String {
            return value.getTitle(context)
        }
    }
}
