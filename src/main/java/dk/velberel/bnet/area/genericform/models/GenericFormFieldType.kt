package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

/**
 * The server sends the type as its number.
 */
enum class GenericFormFieldType {
    @SerializedName("0") InputText,
    @SerializedName("1") InputTextMultiline,
    @SerializedName("2") InputDate,
    @SerializedName("3") InputMultipleChoice,
    @SerializedName("4") InputDropdown,
    @SerializedName("5") InputNumeric,
    @SerializedName("6") InputImage,
    @SerializedName("7") InputImages,
    @SerializedName("8") Unknown,
    @SerializedName("9") InputSignature,
    @SerializedName("10") InputContract,
    @SerializedName("11") InputTrueFalse,
    @SerializedName("12") ShowHeader,
    @SerializedName("13") ShowText,
    @SerializedName("14") ShowImage,
    @SerializedName("15") ShowAvatar,
    @SerializedName("16") ShowSignature,
    @SerializedName("17") ShowFile,
    @SerializedName("18") ShowDate,
    @SerializedName("19") ShowSubheader;

    companion object {
        /**
         * Fields of these types keep the models the user has built (added pictures, signatures)
         * when the form is refreshed by an update.
         */
        fun typesToKeepWhenFormRefresh(): Array<GenericFormFieldType> {
            return arrayOf(InputImage, InputImages, InputSignature)
        }
    }
}
