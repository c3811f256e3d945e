package dk.velberel.bnet.fragments.settings

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.view.MenuItem

import androidx.annotation.RequiresApi

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.R
import dk.velberel.bnet.activities.SettingsActivity
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.MediaUtils.MediaUtil
import dk.velberel.bnet.utils.PermissionsUtils
import dk.velberel.bnet.utils.ViewUtils

import java.io.File
import java.io.Serializable

/**
 * Fragment used for managing profile picture preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class PicturePreferenceFragment : PreferenceFragment() {


    /**
     * Builds the users from all the data we have.

     * @param pickupPersons Pickup persons to list, or null to leave them out.
     */
    private fun buildList(pickupPersons: Array<PickupPerson>?) {
        // Nothing is built while the profile id is 0, so the screen stays empty.
        if (Profile.getInstance().id != 0) {
            addPreferencesFromResource(R.xml.pref_picture)
            // buildList runs once with null and again when pickup persons arrive. Clearing the
            // screen here means each run starts from empty and no entries are duplicated.
            preferenceScreen.removeAll()
            PreferenceCategory(activity)
                    .let {
                        it.setTitle(R.string.select_user_to_change_profile_picture_of)
                        preferenceScreen.addPreference(it)
                    }

            val parent = PreferenceCategory(activity)
            parent.setTitle(R.string.profile_picker_user_list_you_title)
            preferenceScreen.addPreference(parent)
            val name = Profile.getInstance().displayName
            parent.addPreference(getPreferenceItem(name, Profile.getInstance().id))
            val children = PreferenceCategory(activity)
            children.setTitle(R.string.profile_picker_user_list_children_title)
            preferenceScreen.addPreference(children)
            // Each child gets its own entry, keyed by the child's id.
            for (child in Profile.getInstance().childList) {
                val childName = child.displayName
                children.addPreference(getPreferenceItem(childName, child.id))
            }
            val pur = PreferenceCategory(activity)
            // The pickup person section exists only after a successful request. The initial call
            // passes null and leaves it out.
            if (null != pickupPersons) {
                pur.setTitle(R.string.profile_picker_user_list_pickupperson_title)
                preferenceScreen.addPreference(pur)
                for (pu in pickupPersons) {
                    pur.addPreference(getPreferenceItem(pu.name, pu.id))
                }
            }

            setHasOptionsMenu(true)
        }
    }

    /**
     * Opens a photo request for a given person.
     * @param profileId ProfileId to open the image capturer for.
     */
    private fun openPhotoRequest(profileId: Int) {
        ImagePicker.with(activity)
                .cropSquare()
                .compress(1024)			//Final image size will be less than 1 MB(Optional)
                .maxResultSize(500, 500)	//Final image resolution will be less than 500 x 500(Optional)
                .start(profileId)
    }

    /**
     * Builds the preference object with correct logic.
     * @param buttonText Button text.
     * @param id Profile id to manipulate.
     * @return The preference item itself.
     */
    private fun getPreferenceItem(buttonText: String, id: Int): Preference {
        val pref = Preference(activity)
        pref.title = buttonText
        pref.setOnPreferenceClickListener {
            // The storage permission is checked on every click. Without it, the picker opens only
            // if requestPermission returns true; otherwise this click does nothing further.
            if (ViewUtils.hasPermission(activity,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openPhotoRequest(id)
            } else {
                if (PermissionsUtils.requestPermission(activity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                activity.resources.getString(R.string.permission_enable_storage_message)))

                    openPhotoRequest(id)
            }

            true
        }
        return pref
    }

    /**
     * Create the image at a temporary spot.
     * @param id User id included to have pretty names on retaining file.
     * @return Created temporary file.
     */
    private fun createImageFile(id: Int): File {
        val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)

        return File.createTempFile(id.toString() + "", /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPickupPerson() {
        // On error, alert code 925 is shown and the list built without pickup persons stays in
        // place. On success the whole screen is rebuilt with them included. Once the user has
        // left the screen, the reply is dropped.
        val resultListener = object : NetworkListener<Array<PickupPerson>>() {
            override fun onError(error: String?, statusCode: Int) {
                run {
                    if (isAdded) AlertManager.showErrorCode(context, "925")
                }

            }

            override fun acceptResponse(data: Array<PickupPerson>) {
                if (isAdded) this@PicturePreferenceFragment.buildList(data)
            }
        }
        val feedHandles = VolleyFeedHandles(context)
        feedHandles.pickupPersons(UrlHandler.RequestPath.PICKUP_PERSONS, resultListener)
    }

    /**
     * Handles the result of the image picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks (which may come without data) are ignored. A successful result
        // without a data URI throws at the non-null assertion.
        if (resultCode == Activity.RESULT_OK) {
            val path = MediaUtil.getPathFromImagePIcker(activity, data?.data!!)
            Uri.parse(path)
        }

    }

    /**
     * Load the user-list.
     * @param savedInstanceState Current instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPickupPerson()
        // Shows the profile and children right away, without waiting for the pickup person
        // request.
        buildList(null) //initial
    }

    /**
     * Manage menu selections.
     * @param item Item selected.
     * @return True if handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            // Home starts a new SettingsActivity instead of returning through the back stack.
            startActivity(Intent(activity, SettingsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        private val INPUT_FILE_REQUEST_CODE = 1
        private val mCameraPhotoPath: String? = null
        private val mId = 0

    }

    /**
     * Representation class for getting pickup persons.
     * @param id Profile id.
     * @param name Name of person.
     * @param profileImageId Profile image id (not necessarily used)
     */
    class PickupPerson(@SerializedName("Id") val id: Int, @SerializedName("Name") val name: String, @SerializedName("ProfileImageId") val profileImageId: Int) : Serializable
}
