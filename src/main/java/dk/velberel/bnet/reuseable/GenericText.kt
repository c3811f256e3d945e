/*
 * Models server-supplied text that resolves either to literal plain text or to a translated format
 * string. The string's placeholders are themselves GenericText values, resolved recursively;
 * getText is the entry point and uses getPlaceholders.
 */
package dk.velberel.bnet.reuseable

import android.content.Context

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.utils.translation.TranslationManager

import java.io.Serializable

data class GenericText(
    @SerializedName("TranslationKey")
    val translationKey: String?,
    @SerializedName("TranslationPlaceholders")
    val translationPlaceholders: List<GenericText>?,
    @SerializedName("PlainText")
    val plainText: String?
) : Serializable {

    // Placeholders that resolve to no text are substituted with an empty string.
    private fun getPlaceholders(context: Context): List<String> {
        val placeholders: MutableList<String> = ArrayList()
        for (placeholder in translationPlaceholders ?: emptyList()) {
            placeholders.add(placeholder.getText(context) ?: "")
        }
        return placeholders
    }

    fun getText(context: Context): String? {
        // Non-empty plain text wins outright, and an empty string falls through to the translation
        // key.
        if (plainText != null && !plainText.isEmpty()) {
            return plainText
        }
        if (translationKey != null && !translationKey.isEmpty()) {
            val unformatted = TranslationManager.getLokalisedString(translationKey, context)
            if (unformatted != null) {
                val placeholders = getPlaceholders(context)
                // Placeholders fill the format positionally, so "%s of %s" with placeholders
                // resolving to "2" and "5" gives "2 of 5".
                return String.format(unformatted, *placeholders.toTypedArray())
            }
        }
        return null
    }
}
