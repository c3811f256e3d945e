/*
 * Builds request URLs by substituting values into endpoint templates. Each RequestPath holds a
 * template with ${Name} tokens, and each FormatTypes constant pairs a key with the literal text of
 * one token. Callers take a map from getPlaceholderMap, add values for the tokens their endpoint
 * needs, and pass it to getFormattedUrl or getStringPath. Both methods write the base URL into
 * that map and replace every token that has a map entry, using plain string replacement. Tokens
 * with no map entry stay in the result exactly as written.
 */
package dk.velberel.bnet.api;

import java.util.HashMap;
import java.util.Map;

public class UrlHandler {

    /**
     * Returns a new mutable map holding only the BaseUrl entry, so each caller gets a separate map
     * to fill with its own endpoint values.
     */
    public static HashMap<FormatTypes, String> getPlaceholderMap()
    {
        HashMap<FormatTypes, String> formatTypesStringMap = new HashMap<>();
        formatTypesStringMap.put(FormatTypes.BaseUrl, "https://api.backend.example");
        return formatTypesStringMap;
    }

    /**
     * Does the same substitution as getFormattedUrl but has no null check, so a key mapped to null
     * makes String.replace throw NullPointerException. The caller's map is changed, because
     * BaseUrl is written into it.
     */
    public static String getStringPath(RequestPath requestPath,Map<FormatTypes, String> formatTypesStringMap)
    {

        // Overwrites any BaseUrl value the caller supplied, so the host cannot be changed through
        // the map.
        formatTypesStringMap.put(FormatTypes.BaseUrl, "https://api.backend.example");

        String newPath = requestPath.url;
        for(FormatTypes formatTypes:formatTypesStringMap.keySet())
        {
            String placeholder = formatTypes.placeholder;
            String value = formatTypesStringMap.get(formatTypes);
            newPath = newPath.replace(placeholder, value);
        }

        return newPath;
    }

    /**
     * Several templates share a path and differ only by a trailing ${FormId} or a query string.
     * Some carry fixed query values; for example, ATTENDANCE_OVERVIEW asks for limit=52 and
     * skip=0. CHILD_ROLE_USERS and SAVE_CHILD_ROLE_USER hold the same template.
     */
    public enum RequestPath {

        GET_VOUCHER_FORM("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}"),
        GET_VOUCHER_FORM_WITH_TYPE("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}?voucherType=${VoucherType}"),
        GET_VOUCHER_FORM_WITH_ID("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_VOUCHER_FORM_ITEM_MULTI_PART("${BaseUrl}/voucher/SubmitVoucherMultiPart"),
        GET_MEDICAL_RESULT_FORM("${BaseUrl}/medicalresults/form/${ChildObjectId}/${Type}/${FormId}"),
        SEND_MEDICAL_RESULT_FORM_ITEM_MULTI_PART("${BaseUrl}/medicalresults/submitmedicalresultmultiPart"),
        GET_VACCINATION_FORM("${BaseUrl}/Vaccination/VaccinationForm/${ChildObjectId}/${InstitutionObjectId}"),
        GET_VACCINATION_FORM_WITH_ID("${BaseUrl}/Vaccination/VaccinationForm/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_VACCINATION_FORM_ITEM_MULTI_PART("${BaseUrl}/Vaccination/SubmitVaccinationMultiPart"),
        GET_CONTRACT_SIGNING_FORM("${BaseUrl}/Contract/ContractForm/${ChildObjectId}/${InstitutionObjectId}"),
        GET_CONTRACT_SIGNING_FORM_WITH_ID("${BaseUrl}/Contract/ContractForm/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART("${BaseUrl}/Contract/SubmitContractMultiPart"),
        GET_IMAGE_URL_SIMPLE("${BaseUrl}/images/${ObjectId}"),
        MEDIA_IMAGE_URL("${BaseUrl}/Media/GetImageByIdAndType/${ObjectId}/${NemBornMediaType}"),
        MEDIA_IMAGE_URL_MAX_REZ("${BaseUrl}/Media/GetImageByIdAndType/${ObjectId}/${NemBornMediaType}/${MaxResolution}"),
        GET_FILE_URL("${BaseUrl}/Media/GetFileByIdAndType/${ObjectId}/${NemBornMediaType}"),
        SEND_CONTACT_INFO_FORM("${BaseUrl}/users/SubmitUserInfoMultiPart"),
        GET_CONTACT_INFO_FORM("${BaseUrl}/users/${ProxyObjectId}/UserInfo"),
        TERMINATiON_FORM("${BaseUrl}/termination/terminationPoll/${ChildObjectId}/${InstitutionObjectId}"),
        TERMINATiON_FORM_OPEN("${BaseUrl}/termination/terminationPoll/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        TERMINATION_FORM_SUBMIT("${BaseUrl}/termination/saveterminationpoll"),
        TERMINATION_FORM_UPDATE("${BaseUrl}/termination/updateterminationpoll"),
        FEEDBACK_FORM_LIST("${BaseUrl}/generalfeedback/generalfeedbackList/${ChildObjectId}"),
        FEEDBACK_FORM("${BaseUrl}/generalfeedback/generalfeedbackpool/${ChildObjectId}/${InstitutionObjectId}"),
        FEEDBACK_FORM_OPEN("${BaseUrl}/generalfeedback/generalfeedbackpool/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        FEEDBACK_FORM_SUBMIT("${BaseUrl}/generalfeedback/savegeneralfeedbackpool"),
        FEEDBACK_FORM_UPDATE("${BaseUrl}/generalfeedback/updategeneralfeedbackpool"),
        GET_CREATE_USER_FORM("${BaseUrl}/user/createUserForm//${Type}"),
        GET_CREATE_USER_FORM_OPEN("${BaseUrl}/user/createUserForm//${FormId}"),
        SEND_CREATE_USER_FORM_ITEM_MULTI_PART("${BaseUrl}/user/createUser"),
        CREATE_USER_LIST("${BaseUrl}/user/createUserList"),
        CREATE_USER_TYPES("${BaseUrl}/user/createUserTypes"),
        CREATE_USER_DELETE("${BaseUrl}/user/createUser/${UserId}"),
        ROLE_USERS("${BaseUrl}/users/${UserId}/roleUsers"),
        CHILD_ROLE_USERS("${BaseUrl}/children/${ChildObjectId}/roleUsers"),
        SAVE_CHILD_ROLE_USER("${BaseUrl}/children/${ChildObjectId}/roleUsers"),
        ATTENDANCE_OVERVIEW("${BaseUrl}/users/${ChildObjectId}/schedule/attendanceWeeks/${InstitutionObjectId}?limit=52&skip=0"),
        /**
         * Date, Type and the ids are inserted into the query string verbatim, as the map supplies
         * them.
         */
        ATTENDANCE_CREATE_OVERRIDE("${BaseUrl}/users/${ChildObjectId}/schedule/attendanceForm?institutionId=${InstitutionObjectId}&date=${Date}&actionType=${Type}"),
        ATTENDANCE_CREATE_OVERRIDE_SUBMIT("${BaseUrl}/users/schedule/saveAttendanceForm"),
        ATTENDANCE_CREATE_OVERRIDE_UPDATE("${BaseUrl}/users/schedule/updateAttendanceForm"),
        ATTENDANCE_CANCEL_ATTENDANCE("${BaseUrl}/users/schedule/cancelAttendance"),
        STYLE_CONFIG("${BaseUrl}/status/styleConfig"),
        LOGIN("${BaseUrl}/login"),
        LOGIN_CHALLENGE_REQUEST("${BaseUrl}/login/challenge"),
        LOGIN_CHALLENGE_ANSWER("${BaseUrl}/login/challenge/answer"),
        LOGIN_PASSWORD_RESET("${BaseUrl}/login/passwordreset"),
        LOGIN_CREATE_CREDENTIALS("${BaseUrl}/login/credentials"),
        NEMID_TOKEN("${BaseUrl}/nemid/token"),
        ME("${BaseUrl}/me"),
        INSTANCE_GUID("${BaseUrl}/instance/guid"),
        VACATION_PERIODS("${BaseUrl}/users/${UserId}/vacationperiods"),
        VACATION_PERIOD_DELETE("${BaseUrl}/vacationperiods/${ObjectId}"),
        OPENING_HOURS("${BaseUrl}/users/${UserId}/openinghours"),
        CONTACT_BOOK_MESSAGES("${BaseUrl}/contactbook/${InstitutionObjectId}/${ChildObjectId}/messages"),
        CONTACT_BOOK_MESSAGE_POST("${BaseUrl}/contactbook/messages"),
        CONTACT_BOOK_ATTACHMENT_PUT("${BaseUrl}/contactbook/messages/${ObjectId}/attachment"),
        SAVE_SIGNATURE("${BaseUrl}/nemtjekind/savesignature?userid=${ChildObjectId}&reportid=${ObjectId}"),
        DATA_PROTECTION_NOTICE("${BaseUrl}/users/${UserId}/dataprotectionnotice"),
        FORM_INDEXCARD("${BaseUrl}/users/${ChildObjectId}/genericindexcard"),
        FORM_INDEXCARD_SUBMIT("${BaseUrl}/users/genericindexcard"),
        PICKUP_PERSONS("${BaseUrl}/users/${ObjectId}/GetPickupPersons"),
        DOSSIERS("${BaseUrl}/users/${ChildObjectId}/dossiers"),
        CONTRACT_FEEDBACK_FORM("${BaseUrl}/contract/declinedcontractpoll/${ChildObjectId}/${InstitutionObjectId}/${ObjectId}"),
        CONTRACT_FEEDBACK_SUBMIT("${BaseUrl}/contract/savedeclinedcontractpoll"),
        CONTRACT_FEEDBACK_UPDATE("${BaseUrl}/Contract/updatedeclinedcontractpoll");


        /**
         * Private, but UrlHandler.getStringPath reads it directly, which the language allows for a
         * nested type.
         */
        private String url;

        RequestPath(String url) {
            this.url = url;
        }

        /**
         * Skips keys mapped to null and leaves their tokens in place. For example, FormId mapped
         * to null on GET_VOUCHER_FORM_WITH_ID leaves ${FormId} in the URL. Like getStringPath, it
         * writes BaseUrl into the caller's map.
         */
        public String getFormattedUrl(Map<FormatTypes, String> formatTypesStringMap)
        {

			formatTypesStringMap.put(FormatTypes.BaseUrl, "https://api.backend.example");

            String newPath = url;

            for(FormatTypes formatTypes: formatTypesStringMap.keySet())
            {
                String placeholder = formatTypes.placeholder;
                String value = formatTypesStringMap.get(formatTypes);
                // only replace if value exists
                if(value != null)
                    newPath = newPath.replace(placeholder, value);
            }

            return newPath;
        }


    }

    /**
     * Each constant's token is its own name wrapped in ${ and }, matching the spelling in the
     * RequestPath templates. A template token with no matching constant can never be replaced.
     */
    public enum FormatTypes
    {
        ProxyObjectId("${ProxyObjectId}"),
        ChildObjectId("${ChildObjectId}"),
        InstitutionObjectId("${InstitutionObjectId}"),
        BaseUrl("${BaseUrl}"),
        ObjectId("${ObjectId}"),
        FormId("${FormId}"),
        NemBornMediaType("${NemBornMediaType}"),
        MaxResolution("${MaxResolution}"),
        VoucherType("${VoucherType}"),
        Type("${Type}"),
        Date("${Date}"),
        UserId("${UserId}");

        /**
         * Read directly by both substitution methods to find the text to replace.
         */
        private String placeholder;

        FormatTypes(String placeholder){
            this.placeholder = placeholder;
        }
    }
}
