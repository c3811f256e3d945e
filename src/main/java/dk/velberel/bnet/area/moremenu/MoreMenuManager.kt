/*
 * Decides which entries of the navigation drawer menu are visible, styles and titles them, and
 * finds which menu item should appear selected for the fragment on screen. prepareNavigationLists
 * turns the profile's per-child feature access into a list of enabled item ids stored in
 * Config.itemIds. configNavigation later reads that list through AppConfig to set visibility, so
 * it must run after prepareNavigationLists to reflect the current profile. The MenuItemType enum
 * links each menu id to a title string and a fragment class; lokaliseMenuItemTitles and
 * getSelectedMenuItem both walk it in declaration order, and the mail and nemplads sub-entries
 * pick a sibling id from the fragment's own state.
 */
package dk.velberel.bnet.area.moremenu

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import dk.velberel.bnet.R
import dk.velberel.bnet.api.AppConfig
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.area.attendance.old.PickupFragment
import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment
import dk.velberel.bnet.area.dossier.DossierFragment
import dk.velberel.bnet.area.feedback.FeedbackListFragment
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment
import dk.velberel.bnet.area.indexcard.IndexcardFormFragment
import dk.velberel.bnet.area.medicalresult.MedicalResultListFragment
import dk.velberel.bnet.area.portfolio.PortfolioListFragment
import dk.velberel.bnet.area.termination.TerminationListFragment
import dk.velberel.bnet.area.translationlanguage.TranslationLanguageFragment
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment
import dk.velberel.bnet.fragments.BasisForInvoicingFragment
import dk.velberel.bnet.fragments.BulletinFragment
import dk.velberel.bnet.fragments.ChildReportFragment
import dk.velberel.bnet.fragments.ContactFragment
import dk.velberel.bnet.fragments.DailyMessageFragment
import dk.velberel.bnet.fragments.FeedFragment
import dk.velberel.bnet.fragments.HolidayPeriodFragment
import dk.velberel.bnet.fragments.IllnessFragment
import dk.velberel.bnet.fragments.NewGalleryFragment
import dk.velberel.bnet.fragments.PlaydateFragment
import dk.velberel.bnet.fragments.QuestionaireFragment
import dk.velberel.bnet.fragments.RelaylogFragment
import dk.velberel.bnet.fragments.SepaFragment
import dk.velberel.bnet.fragments.VacationFragment
import dk.velberel.bnet.fragments.VacationPeriodFragment
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment
import dk.velberel.bnet.fragments.mail.PostBoxFragment
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment
import dk.velberel.bnet.fragments.nemplads.TextFragment
import dk.velberel.bnet.fragments.settings.ContactInfoFragment
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment
import dk.velberel.bnet.fragments.voucher.VoucherListFragment
import dk.velberel.bnet.models.nemplads.TextTypes
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.GeneralUtils
import dk.velberel.bnet.utils.style.NBStyle
import kotlin.reflect.KClass

/**
 * Holds no instance state; all behaviour lives in the companion object and the nested enum, so
 * callers use it without creating an instance.
 */
class MoreMenuManager {

    companion object {
        /**
         * Change style for the menu
         * @param menu is a Menu object
         * @param context
         */
        fun changeStyle(menu: Menu, context: Context) {
            // Menu.size counts only the items at this level; nested items are reached through the
            // recursion below.
            val len = menu.size()
            for (i in 0 until len) {
                val menuitem = menu.getItem(i)
                // Every item gets the same light weight, normal button-text size and
                // light-background text colour, whether or not it is visible.
                NBStyle.menuItem(menuitem, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background)
                if (menuitem.hasSubMenu()) {
                    // Recursing into each submenu applies the same style at every depth, so
                    // grouped entries such as the mail and nemplads children match the top level.
                    changeStyle(menuitem.subMenu, context)
                }
            }
        }

        /**
         * Show menu items based on Config
         * @param navigationView is a NavigationView object
         */
        fun configNavigation(navigationView: NavigationView) {
            // Set here directly because the loop below only walks top-level items; if this id were
            // also top-level, the loop's rules would overwrite this value.
            val mNemPladsNotificationMenuItem = navigationView.menu.findItem(R.id.nav_nemplads_notification)
            mNemPladsNotificationMenuItem.setVisible(Config.role_has_nemplads_availability_notification)

            // Only top-level items are visited; child items inside submenus keep whatever
            // visibility they already had.
            for (i in 0 until navigationView.menu.size()) {
                val menuItem: MenuItem = navigationView.menu.getItem(i)
                // Ids registered as additional modules are decided only against
                // Config.additionItemIds and skip the no-children rule and Config.itemIds
                // entirely.
                if (ApplicationContext.getInstance().addtionModules.contains(menuItem.itemId)) {
                    menuItem.isVisible = AppConfig.hasSpecificalItem(menuItem.itemId, Config.additionItemIds)
                } else {
                    // With an empty child list every other top-level item is hidden, even one
                    // present in Config.itemIds; for example nav_gallery is hidden for a profile
                    // with zero children.
                    if (Profile.getInstance().childList.size == 0 && menuItem.itemId != R.id.nav_feed && menuItem.itemId != R.id.nav_mail_all && menuItem.itemId != R.id.nav_logout && menuItem.itemId != R.id.nav_nemplads) {
                        //Without children only feed, mail, logout and nemplads stay visible
                        menuItem.isVisible = false
                    } else {
                        // Otherwise visibility comes from the id list built by
                        // prepareNavigationLists, so an item whose feature no child has stays
                        // hidden.
                        menuItem.isVisible = AppConfig.hasItem(menuItem.itemId, Config.itemIds)
                        if (menuItem.itemId == R.id.nav_nemplads) {
                            // Nemplads also needs a non-null, non-empty nemPladsChildList; the
                            // null check runs first, so a null list hides the item instead of
                            // reaching size. This still applies when the profile has no children,
                            // because nav_nemplads is exempt from the rule above.
                            menuItem.isVisible =
                                    menuItem.isVisible && Profile.getInstance().nemPladsChildList != null && Profile.getInstance().nemPladsChildList.size > 0;
                        }
                    }
                }

                // Runs last for each item, so the logout group is shown whatever the branches
                // above decided.
                if (menuItem.itemId == R.id.nav_logout_group) {
                    menuItem.isVisible = true
                }
            }
        }

        /**
         * Prepare data to be shown in the menu
         */
        fun prepareNavigationLists() {

            // Collects the ids of every drawer item and header button that should be enabled; each
            // id is added at most once.
            val moduleList = ArrayList<Int>()

            // Feed is added unconditionally, before any feature check.
            moduleList.add(R.id.nav_feed)

            //These are always available
            moduleList.add(R.id.feed_meta_icon)
            moduleList.add(R.id.multiple_actions)
            moduleList.add(R.id.nav_logout)

            // Each block below enables its ids when at least one child has the feature, so a
            // feature granted to a single child turns the item on for the whole menu.
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GALLERY)) {
                moduleList.add(R.id.nav_gallery)
            }

            // Some features add both a drawer item and a header button id, so switching the
            // feature shows or hides both together.
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.VACATION)) {
                moduleList.add(R.id.nav_vacation)
                moduleList.add(R.id.bnet_header_fab_vacation)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.ILLNESS)) {
                moduleList.add(R.id.nav_illness)
                moduleList.add(R.id.bnet_header_fab_sickness)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHECKIN_OUT)) {
                moduleList.add(R.id.nav_pickup)
                moduleList.add(R.id.bnet_header_fab_pickup)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE)) {
                moduleList.add(R.id.nav_dailymessages)
                moduleList.add(R.id.bnet_header_fab_dailymessage)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.HOLIDAY_PERIODS)) {
                moduleList.add(R.id.nav_holiday_periods)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.VACATION_PERIODS_SHARED)) {
                moduleList.add(R.id.nav_vacation_periods)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MESSENGER)) {
                moduleList.add(R.id.nav_contact_book)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.BULLITIN)) {
                moduleList.add(R.id.nav_bulletin)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHILD_REPPORT)) {
                moduleList.add(R.id.nav_child_report)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.PLAYDATE)) {
                moduleList.add(R.id.nav_playdate)
            }

            // nav_mail_all is exempt from the no-children rule in configNavigation, but it is
            // still shown only if this block adds it.
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.NEMPOST)) {
                moduleList.add(R.id.nav_mail_all)
                moduleList.add(R.id.bnet_header_fab_composemail)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.INDEXCARD)) {
                moduleList.add(R.id.nav_indexcard)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT)) {
                moduleList.add(R.id.nav_address_list)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.PERMISSION)) {
                moduleList.add(R.id.nav_questionnaire)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CALENDAR)) {
                moduleList.add(R.id.nav_calendar_hub)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.TIME_MANAGEMENT)) {
                moduleList.add(R.id.nav_basis_invoice)
            }

            // Adding nav_nemplads here is not enough on its own; configNavigation also requires a
            // non-empty nemPladsChildList.
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.NEMPLADS)) {
                moduleList.add(R.id.nav_contact_nemplads)
                moduleList.add(R.id.nav_nemplads)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.SEPA)) {
                moduleList.add(R.id.nav_sepa)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHILD_ACCESS_MANAGEMENT)) {
                moduleList.add(R.id.nav_child_access_management)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.VOUCHER)) {
                moduleList.add(R.id.nav_voucher)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.VACCINATION_DOCUMENTATION)) {
                moduleList.add(R.id.nav_vaccination_documentation)
            }

            // Contract signing is checked with customerFeature rather than per-child access,
            // unlike the other features in this method.
            if (Profile.getInstance().customerFeature(ConfigUtils.CustomerFeatureType.contract_signing)) {
                moduleList.add(R.id.nav_contract_signing)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.USER_FEEDBACK)) {
                moduleList.add(R.id.nav_user_feedback)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.USER_MANAGEMENT)) {
                moduleList.add(R.id.nav_user_access_role_management)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.PORTFOLIO)) {
                moduleList.add(R.id.nav_portfolio)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.TERMINATION_CONTRACT)) {
                moduleList.add(R.id.nav_termination_contract)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MEDICAL_RESULT)) {
                moduleList.add(R.id.nav_medical_result)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
                moduleList.add(R.id.nav_translation_language)
            }

            // Contact info depends on a Config flag, not on the profile's children.
            if (Config.has_nav_contact_info_generic) {
                moduleList.add(R.id.nav_contact_info)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CREATE_USER_INVITATION)) {
                moduleList.add(R.id.nav_create_user_invitation)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.DATA_PROTECTION_NOTICE)) {
                moduleList.add(R.id.nav_data_protection_notice)
            }

            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.DOSSIER_REPORT)) {
                moduleList.add(R.id.nav_dossier)
            }

            // Replaces Config.itemIds outright with the converted list, so ids enabled for a
            // previous profile do not carry over into the next configNavigation call.
            Config.itemIds = GeneralUtils.convertIntegers(moduleList)
        }

        /**
         * Get selected menu item according to current Fragment
         * @param currentFragment is a Fragment currently shown
         */
        fun getSelectedMenuItem(currentFragment: Fragment): Int {
            // Linear search in enum declaration order; the first entry whose class equals the
            // fragment's exact runtime class wins. A subclass of a listed fragment does not match,
            // and entries whose belongsTo is String::class can never match a Fragment.
            for (type in MenuItemType.values()) {
                if (type.belongsTo == currentFragment::class) {
                    // Several entries share PostBoxFragment or TextFragment; only the first one
                    // (MAIL_INBOX or NEMPLADS_RULES) is reached, and its override reads the
                    // fragment state to return the right sibling id.
                    return type.layoutIdForFragment(currentFragment);
                }
            }
            // Returns 0 when no entry matches, for example for the calendar or logout entries.
            // Android never assigns 0 as a resource id, so 0 means no item selected.
            return 0
        }

        /**
         * Lokalise menu items with MenuItemType titles
         * @param menu is a Menu object
         * @param context
         */
        fun lokaliseMenuItemTitles(menu: Menu, context: Context) {
            for (type in MenuItemType.values()) {
                // Every layoutId in the enum must be found in the menu passed in; Menu.findItem
                // returns null for an unknown id, and setting the title on it would throw.
                menu.findItem(type.layoutId).title = context.getString(type.titleId)
            }
        }
    }

    /** Menu items used in MoreMenu */
    enum class MenuItemType(
            val layoutId: Int,
            val titleId: Int,
            val belongsTo: KClass<*>,
            val configType: ConfigUtils.CustomerFeatureType?
        ) {
        /**
         * Arguments are the menu id, the title string, the fragment class used to recognise the
         * current screen, and an optional feature type.
         */
        MESSENGER(R.id.nav_contact_book, R.string.contact_book_title, ContactBookChildListFragment::class, ConfigUtils.CustomerFeatureType.MESSENGER),
        DAILY_MESSENGES(R.id.nav_dailymessages, R.string.drawer_nav_item_dailymessage, DailyMessageFragment::class, ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE),
        FEED(R.id.nav_feed, R.string.drawer_item_feed, FeedFragment::class, null),
        /**
         * String::class stands for an entry with no fragment of its own, so getSelectedMenuItem
         * can never select it.
         */
        CALENDAR(R.id.nav_calendar_hub, R.string.drawer_nav_item_calendar, String::class, null),
        ATTENDANCE(R.id.nav_pickup, R.string.tabbar_item_attendance, PickupFragment::class, ConfigUtils.CustomerFeatureType.CHECKIN_OUT),
        /**
         * Shares its title string with SHARED_CONTACTS below; both entries receive the same text
         * in lokaliseMenuItemTitles.
         */
        NEMOMSORG(R.id.nav_nemomsorg_contacts, R.string.Kontakter, String::class, null),
        ABSENCE_ILLNESS(R.id.nav_illness, R.string.tabbar_item_sick, IllnessFragment::class, ConfigUtils.CustomerFeatureType.ILLNESS),
        ABSENCE_VACATION(R.id.nav_vacation, R.string.tabbar_item_vacation, VacationFragment::class, ConfigUtils.CustomerFeatureType.VACATION),
        POSTS(R.id.nav_bulletin, R.string.Bulletin, BulletinFragment::class, ConfigUtils.CustomerFeatureType.BULLITIN),
        GALLERY(R.id.nav_gallery, R.string.Galleri, NewGalleryFragment::class, ConfigUtils.CustomerFeatureType.GALLERY),
        PLAYDATE(R.id.nav_playdate, R.string.Legeaftaler, PlaydateFragment::class, ConfigUtils.CustomerFeatureType.PLAYDATE),
        SHARED_CONTACTS(R.id.nav_address_list, R.string.Kontakter, ContactFragment::class, null),
        ABSENCE_HOLIDAY_PERIODS(R.id.nav_holiday_periods, R.string.drawer_nav_item_holiday_periods, HolidayPeriodFragment::class, ConfigUtils.CustomerFeatureType.HOLIDAY_PERIODS),
        /**
         * Its visibility comes from VACATION_PERIODS_SHARED in prepareNavigationLists, while
         * configType here is null.
         */
        ABSENCE_HOLIDAY_BOOKING(R.id.nav_vacation_periods, R.string.VacationBooking, VacationPeriodFragment::class, null),
        QUESTIONNAIRE(R.id.nav_questionnaire, R.string.Tilladelser, QuestionaireFragment::class, null),
        RELAYLOGS(R.id.nav_relaylogs, R.string.transition, RelaylogFragment::class, null),
        INDEXCARD(R.id.nav_indexcard, R.string.drawer_nav_item_indexcard, IndexcardFormFragment::class, ConfigUtils.CustomerFeatureType.INDEXCARD),
        CHILD_ACCESS_MANAGEMENT(R.id.nav_child_access_management, R.string.more_menu_child_access_management, ChildAccessFragment::class, ConfigUtils.CustomerFeatureType.CHILD_ACCESS_MANAGEMENT),
        USER_ACCESS_MANAGEMENT(R.id.nav_user_access_role_management, R.string.more_menu_user_administration, UserAccessManagementFragment::class, ConfigUtils.CustomerFeatureType.USER_MANAGEMENT),
        SEPA(R.id.nav_sepa, R.string.more_sepa_title, SepaFragment::class, ConfigUtils.CustomerFeatureType.SEPA),
        OVERTIME(R.id.nav_basis_invoice, R.string.drawer_nav_basis_for_invoicing, BasisForInvoicingFragment::class, null),
        VOUCHER(R.id.nav_voucher, R.string.more_menu_voucher_title, VoucherListFragment::class, ConfigUtils.CustomerFeatureType.VOUCHER),
        MY_CONTACT_INFO(R.id.nav_contact_info, R.string.MyContactInfo, ContactInfoFragment::class, null),
        VACCINATION_DOCUMENTATION(R.id.nav_vaccination_documentation, R.string.more_menu_vaccination_documentation_title, VaccinationDocumentationFormListFragment::class, ConfigUtils.CustomerFeatureType.VACCINATION_DOCUMENTATION),
        CONTRACT_SIGNING(R.id.nav_contract_signing, R.string.more_menu_contract_signing_title, ContractSigningChildListFragment::class, ConfigUtils.CustomerFeatureType.contract_signing),
        USER_FEEDBACK(R.id.nav_user_feedback, R.string.more_menu_user_feedback_title, FeedbackListFragment::class, ConfigUtils.CustomerFeatureType.USER_FEEDBACK),
        TERMINATION_CONTRACT(R.id.nav_termination_contract, R.string.setting_menu_termination_contract_title, TerminationListFragment::class, ConfigUtils.CustomerFeatureType.TERMINATION_CONTRACT),
        PORTFOLIO(R.id.nav_portfolio, R.string.menu_item_title_portfolio, PortfolioListFragment::class, ConfigUtils.CustomerFeatureType.PORTFOLIO),
        MEDICAL_REPORT(R.id.nav_medical_result, R.string.menu_item_title_medical_results, MedicalResultListFragment::class, ConfigUtils.CustomerFeatureType.MEDICAL_RESULT),
        CREATE_USER_INVITATION(R.id.nav_create_user_invitation, R.string.menu_item_title_create_user_invitation, CreatedUserListFragment::class, ConfigUtils.CustomerFeatureType.CREATE_USER_INVITATION),
        TRANSLATION_LANGUAGE(R.id.nav_translation_language, R.string.more_menu_settings_translation_language_title, TranslationLanguageFragment::class, ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION),
        CHILD_REPORT(R.id.nav_child_report, R.string.drawer_nav_child_report, ChildReportFragment::class, null),

        //Submenu items, the selected id depends on the shown fragment
        NEMPLADS(R.id.nav_nemplads, R.string.nemplads, String::class, null),
        NEMPLADS_SELF_SERVICE(R.id.nav_nemplads_self_service, R.string.nemplads_selfservice, SelfServiceFragment::class, null),
        NEMPLADS_NOTIFICATION(R.id.nav_nemplads_notification, R.string.drawer_nav_nemplads_group_item_notification, NotificationsFragment::class, null),
        /**
         * The three nemplads text entries share TextFragment; each override delegates to
         * getIdForNemplads, so the selected id stays correct whichever of them comes first in
         * declaration order.
         */
        NEMPLADS_RULES(R.id.nav_nemplads_rules, R.string.nemplads_rules, TextFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForNemplads(fragment)
            }
        },
        NEMPLADS_GUIDE(R.id.nav_nemplads_guide, R.string.drawer_nav_nemplads_group_item_guide, TextFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForNemplads(fragment)
            }
        },
        NEMPLADS_CONTACT(R.id.nav_nemplads_contact, R.string.drawer_nav_nemplads_group_item_contact_us, TextFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForNemplads(fragment)
            }
        },
        MAIL(R.id.nav_mail_all, R.string.drawer_nav_mail, String::class, null),
        /**
         * The four mail entries share PostBoxFragment and delegate to getIdForMail, which chooses
         * the folder from the fragment's mailboxId.
         */
        MAIL_INBOX(R.id.nav_inbox, R.string.drawer_nav_mail_group_item_inbox, PostBoxFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForMail(fragment)
            }
        },
        MAIL_SENT(R.id.nav_sendt, R.string.drawer_nav_mail_group_item_sent, PostBoxFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForMail(fragment)
            }
        },
        MAIL_DELETED(R.id.nav_deleted, R.string.drawer_nav_mail_group_item_trashbin, PostBoxFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForMail(fragment)
            }
        },
        MAIL_ARCHIVED(R.id.nav_archive, R.string.drawer_nav_mail_group_item_archive, PostBoxFragment::class, null) {
            override fun layoutIdForFragment(fragment: Fragment): Int {
                return getIdForMail(fragment)
            }
        },
        DATA_PROTECTION_NOTICE(R.id.nav_data_protection_notice, R.string.more_menu_data_protection_notice, DataProtectionNoticeFragment::class, ConfigUtils.CustomerFeatureType.DATA_PROTECTION_NOTICE),
        DOSSIER(R.id.nav_dossier, R.string.more_menu_dossier, DossierFragment::class, ConfigUtils.CustomerFeatureType.DOSSIER_REPORT),

        /**
         * Must stay last because its semicolon ends the entry list before the member functions.
         */
        LOGOUT(R.id.nav_logout, R.string.drawer_nav_logout, String::class, null);

        /**
         * Default for entries without an override: the entry's own id, whatever state the fragment
         * is in.
         */
        open fun layoutIdForFragment(fragment: Fragment): Int {
            return layoutId
        }

        /**
         * Starts from the inbox id and, for a PostBoxFragment, maps mailboxId 1 to sent, 2 to
         * deleted, 3 or 4 to archive and any other value to inbox. For example, mailboxId 4 gives
         * nav_archive, and a fragment of another type gives nav_inbox.
         */
        fun getIdForMail(fragment: Fragment): Int {
            var id: Int;
            id = R.id.nav_inbox;
            if (fragment is PostBoxFragment) {
                id = when(fragment.mailboxId) {
                    1 -> R.id.nav_sendt;
                    2 -> R.id.nav_deleted;
                    3, 4 -> R.id.nav_archive;
                    else -> R.id.nav_inbox;
                }
            }

            return id;
        }

        /**
         * The when has no else branch, so as an expression it must cover every TextTypes value;
         * adding a new value stops this from compiling until it is mapped here.
         */
        fun getIdForNemplads(fragment: Fragment): Int {
            if (fragment is TextFragment) {
                return when (fragment.textType) {
                    TextTypes.Rules -> R.id.nav_nemplads_rules
                    TextTypes.Help -> R.id.nav_nemplads_guide
                    TextTypes.Contact -> R.id.nav_nemplads_contact
                }
            }
            // Any fragment that is not a TextFragment falls back to the self-service id.
            return R.id.nav_nemplads_self_service
        }
    }
}
