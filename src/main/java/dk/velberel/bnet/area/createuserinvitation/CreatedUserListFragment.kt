/*
 * Shows the user's invitations as a list grouped under one header per state, where swiping a row
 * deletes its invitation and the add button or a tapped row opens a form. onViewCreated sets up
 * the toolbar, then the observers, then the view model, then swiping; initViewModels dereferences
 * mListItemObserver with !!, so the observers must exist first. List results go to
 * handleListItemsRecieved, which reads each item's JSON metadata to group it and inserts header
 * rows. The add button fetches the form types: a single type opens its form at once, and several
 * types open a choice dialog.
 */
package dk.velberel.bnet.area.createuserinvitation

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.api.UrlHandler.FormatTypes
import dk.velberel.bnet.api.UrlHandler.RequestPath
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.createuserinvitation.viewmodel.CreateUserViewModel
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.SwipeHelper
import dk.velberel.bnet.utils.translation.TranslationManager
import dk.velberel.bnet.views.CustomIconValueView
import java.io.Serializable

@Suppress("LABEL_NAME_CLASH", "CAST_NEVER_SUCCEEDS")
class CreatedUserListFragment : BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Assigned only in initViewModels, and every later use dereferences it with !!, so no method
     * that uses it may run before onViewCreated.
     */
    private var mViewModel: CreateUserViewModel? = null
    private var mTypesObserver: Observer<RequestResponseResource<List<FormListItemModel>>>? = null
    private var mListItemObserver: Observer<RequestResponseResource<List<FormListItemModel>>>? = null
    private var mDeleteObserver: Observer<RequestResponseResource<String>>? = null
    /**
     * Set by setChild and handed to the view model in initViewModels, so it only reaches the view
     * model if it is set before the view is created.
     */
    private var selectedUserObjectModel: UserObjectModel<*>? = null
    private var mEmptyModelObserver: Observer<CustomEmptyListModel<*>>? = null

    /**
     * Values are parsed by Gson from the "State" field of an item's metadata, and the declaration
     * order is not used for sorting.
     */
    enum class ListObjectState {
        Sent,
        Pending,
        Approved,
        Rejected,
        Unknown;

        /**
         * Sent has no branch of its own, so Sent and Unknown both give the unknown-state text,
         * which serves as both the header text and the label of each item.
         */
        fun getTranslation(context: Context): String {
            return when (this) {
                Pending -> context.resources.getString(R.string.generic_form_create_user_list_state_pending)
                Approved -> context.resources.getString(R.string.generic_form_create_user_list_state_approved)
                Rejected -> context.resources.getString(R.string.generic_form_create_user_list_state_rejected)
                else -> context.resources.getString(R.string.generic_form_create_user_list_state_unkown)
            }
        }
    }

    /**
     * Gson maps the JSON keys State and UserId onto these fields when reading the metadata string
     * of a list item.
     */
    data class GenericListItemAdditionalData(
            @SerializedName("State")
            val state: ListObjectState?,
            @SerializedName("UserId")
            val userId: String
    ) : Serializable

    override fun setChild(child: Child) {
        selectedUserObjectModel = UserObjectModel(child)
    }

    override fun setupToolbar() {
        // Passing null to onClick sends the add button down the branch that requests the form
        // types.
        mToolbar.registerRightButton({ onClick(null) }, MenuTopbar.MenuButtonType.ADD)
        mToolbar.setTitle(context.getString(R.string.menu_item_title_create_user_invitation))
    }

    /**
     * The position is captured when the button is created, and the click reads whatever adapter
     * item sits at that position at the moment of the click.
     */
    private fun deleteButton(position: Int): SwipeHelper.UnderlayButton {
        return SwipeHelper.UnderlayButton(
                context,
                "Delete",
                14.0f,
                android.R.color.holo_red_light,
                null,
                object : SwipeHelper.UnderlayButtonClickListener {
                    override fun onClick() {
                        val adapterT = mRecycleView.adapter
                        if (adapterT is GenericAdapter<*>) {
                            // The cast is unchecked, and it holds because handleListItemsRecieved
                            // fills the adapter only with FormListItemModelWrapper rows.
                            val genericAdapterItem = (adapterT as GenericAdapter<FormListItemModelWrapper>).getItem(position)
                            // Header rows carry no item, so only real rows reach the metadata
                            // parse and the delete request.
                            if (!genericAdapterItem.isHeader) {
                                val itemToDelete = genericAdapterItem.item
                                val additionalObjectData = Gson().fromJson(itemToDelete?.metadata, GenericListItemAdditionalData::class.java)
                                requestDeleteUser(additionalObjectData.userId)
                            }
                        }
                    }
                }
        )
    }

    /**
     * Order matters: initObservers must run before initViewModels, which subscribes
     * mListItemObserver with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        initObservers()
        initViewModels()
        setupSwipe()
    }

    /**
     * Groups items by state in order of first appearance and puts a header before each group. For
     * example, items a (Pending), b (Approved) and c (Pending) become: header Pending, a, c,
     * header Approved, b. Items with null metadata are left out.
     */
    private fun handleListItemsRecieved(items: List<FormListItemModel>) {
        val sortedObjects = LinkedHashMap<ListObjectState, ArrayList<FormListItemModelWrapper>>() // new linked hashmap, maintains order of insertion, so we keep the order of the elements

        for (item in items) {
            if (item.metadata == null)
                continue
            val additionalObjectData = Gson().fromJson(item.metadata, GenericListItemAdditionalData::class.java)
            // A state name this app does not know is read as null and listed under Unknown.
            val state = additionalObjectData.state ?: ListObjectState.Unknown

            // Appends the item to the group for its state if one exists, and otherwise starts a
            // new group, whose insertion fixes the group's position in the list.
            if (sortedObjects.containsKey(state)) {
                val genericList = sortedObjects[state]
                if (genericList != null) {
                    genericList.add(FormListItemModelWrapper(state.getTranslation(context), item, false))
                    sortedObjects[state] = genericList
                }
            } else {
                val genericList = ArrayList<FormListItemModelWrapper>()
                genericList.add(FormListItemModelWrapper(state.getTranslation(context), item, false))
                sortedObjects[state] = genericList
            }
        }

        val extendedListType = ArrayList<FormListItemModelWrapper>()
        for (state in sortedObjects.keys) {
            // A header has a null item and isHeader set to true, and both the swipe setup and the
            // delete click test that flag.
            val header = FormListItemModelWrapper(state.getTranslation(context), null, isHeader = true)
            extendedListType.add(header)
            val stateItems = sortedObjects[state]
            if (stateItems != null) {
                for (item in stateItems) {
                    extendedListType.add(item)
                }
            }
        }
        // do the default work
        initAdapterWithHeaders(extendedListType)
    }

    private fun initObservers() {
        // Progress is hidden first and shown again only for LOADING. ERROR or a null status resets
        // the form with an error. SUCCESS with a non-empty list builds the grouped list and hides
        // the empty view, while a null or empty list shows the empty view.
        mListItemObserver = Observer { resourceResponse ->
            activityCallback.setProgressVisibility(false)
            when (resourceResponse?.status) {
                RepoRequestStatusType.ERROR, null -> {
                    resetFormWithError()
                }
                RepoRequestStatusType.SUCCESS -> {
                    val data = resourceResponse!!.data
                    if (data != null && !data.isEmpty()) {
                        handleListItemsRecieved(data)
                        emptyListView.setModel(CustomEmptyListModel(false))
                    } else
                        emptyListView.setModel(CustomEmptyListModel(true))
                }
                RepoRequestStatusType.LOADING -> {
                    activityCallback.setProgressVisibility(true)
                }
            }
        }
    }

    private fun init(userObjectModel: UserObjectModel<*>?) {
        this.selectedUserObjectModel = userObjectModel
    }

    /**
     * SwipeHelper asks for buttons per swiped position, and ItemTouchHelper attaches it to the
     * list so that swipes reach it.
     */
    private fun setupSwipe() {
        // The class of this purely is just a swipe implementation
        val swipeHelper = object : SwipeHelper(mRecycleView) {
            override fun instantiateUnderlayButton(position: Int): List<UnderlayButton> {
                val buttons: List<UnderlayButton>
                // Check if we are actually swiping an object and not a header
                val adapter = mRecycleView.adapter
                if (adapter is GenericAdapter<*>) {
                    // Item rows get the delete button, while headers, and any adapter that is not
                    // a GenericAdapter, get no buttons and so offer no delete action.
                    val potentialTypedItem = adapter.getItem(position) as FormListItemModelWrapper
                    if (potentialTypedItem.isHeader) {
                        buttons = emptyList()
                    } else {
                        buttons = listOf(deleteButton(position))
                    }
                } else {
                    buttons = emptyList()
                }
                return buttons
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHelper)
        itemTouchHelper.attachToRecyclerView(mRecycleView)
    }

    override fun normalResume() {
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment. Observing with
     * viewLifecycleOwner removes the observer when the fragment's view is destroyed.
     */
    override fun initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(CreateUserViewModel::class.java)
        mViewModel!!.init(selectedUserObjectModel)
        mViewModel!!.getList().observe(viewLifecycleOwner, mListItemObserver!!)
    }

    private fun requestDeleteUser(userId: String) {
        // Each call replaces the delete observer. A data value of the string "true" counts as
        // success, and only then is getList() observed again with the list observer.
        mDeleteObserver = Observer {
            activityCallback.setProgressVisibility(false)
            if (it.data == "true") {
                mViewModel!!.getList().observe(viewLifecycleOwner, mListItemObserver!!)
            }
        }
        mViewModel!!.deleteUserInvitation(userId).observe(viewLifecycleOwner, mDeleteObserver!!)
    }

    private fun requestTypes() {
        // A new observer is built and subscribed to the types LiveData on every add-button press.
        mTypesObserver = Observer {
            activityCallback.setProgressVisibility(false)
            if (it != null) {
                when (it.status) {
                    RepoRequestStatusType.ERROR -> {
                        AlertManager.showErrorCode(context, AlertManager.ErrorCode.CREATE_USER_TYPES_FAILED)
                    }
                    RepoRequestStatusType.SUCCESS -> {
                        // Exactly one type opens its form directly with that type's id, more than
                        // one shows the chooser, and an empty list does nothing.
                        if (it.data!!.size == 1) {
                            navigationToForm(it.data!![0].id, null)
                        } else {
                            if (it.data!!.size > 1) {
                                showChooseTypeDialog(it.data!!)
                            }
                        }
                    }
                    RepoRequestStatusType.LOADING -> {
                        activityCallback.setProgressVisibility(true)
                    }
                }
            }
        }
        mViewModel!!.types.observe(viewLifecycleOwner, mTypesObserver!!)
    }

    /**
     * With a null formId, a new form of type resultType is requested through GET_CREATE_USER_FORM.
     * Otherwise the existing form is opened by FormId, and resultType is ignored, so onClick
     * passes "0" for it.
     */
    fun navigationToForm(resultType: String, formId: String?) {
        val urlParameters: HashMap<FormatTypes, String?> = HashMap()
        val urlPath: RequestPath
        if (formId == null) {
            urlParameters[FormatTypes.Type] = resultType
            urlPath = RequestPath.GET_CREATE_USER_FORM
        } else {
            urlPath = RequestPath.GET_CREATE_USER_FORM_OPEN
            urlParameters[FormatTypes.FormId] = formId
        }

        activityCallback.switchFragment(GenericFormFragment.newInstance(
                GenericFormFragment().Model(urlPath, RequestPath.SEND_CREATE_USER_FORM_ITEM_MULTI_PART, null, urlParameters, MediaSource.Unknown, null, true, null)
        ))
    }

    fun showChooseTypeDialog(list: List<FormListItemModel>) {

        val dialogBuilder = AlertDialog.Builder(context)
        val message = getString(R.string.generic_form_create_user_type_title)

        // Keys are the translated display names in a HashMap, so the dialog order does not follow
        // the list, and two types whose names translate the same keep only the later one.
        val items = HashMap<String, FormListItemModel>()
        list.forEach {
            items[TranslationManager.getStringResourceByName(it.displayName, context)] = it
        }

        val checkboxItems = items.keys.toTypedArray()

        dialogBuilder
                .setTitle(message)
                .setItems(checkboxItems) { dialogInterface, i ->
                    val item: FormListItemModel = items[checkboxItems[i]]!!
                    navigationToForm(item.id, null)
                }

        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * A tap on a CustomIconValueView whose data is a FormListItemModel reopens that form, a null
     * view means the add button and fetches the types, and any other view is ignored.
     */
    override fun onClick(_v: View?) {
        if (_v is CustomIconValueView) {
            val container = _v.containerModel
            if (container.associatedDataModel is FormListItemModel) {
                val formListItemModel = container.associatedDataModel as FormListItemModel
                navigationToForm("0", formListItemModel.id)
            }
        } else if (_v == null) {
            requestTypes()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CreatedUserListFragment()
    }
}
