/*
 * Names the sources a media item can come from.
 */
package dk.velberel.bnet.api.image;

public enum MediaSource {
    Unknown,
    None,
    NemData,
    Voucher,
    ContactBook,
    Contract,
    Vaccination,
    GenericForm,
    GenericFormNemData,
    MedicalResults,
    Icon,
    UserAvatar,
    Dossier
}
