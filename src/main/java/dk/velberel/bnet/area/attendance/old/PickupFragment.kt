/*
 * Shows a selected child's attendance weeks as a list of week header rows and day rows, filled by
 * addWeekRows once the network returns the weeks. setupView creates the adapter, starts the weeks
 * request and attaches the swipe helper. Tapping a day row opens a generic form for one of the
 * day's create actions, using a picker when there are several. Swiping a day row reveals one
 * button per cancel action, which sends a cancellation and then reloads the weeks. setChild has to
 * be called before the view is built, because the requests and the form prefill dereference
 * currentSelectedChild with !!.
 */
package dk.velberel.bnet.area.attendance.old

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.attendance.manager.AttendanceManager
import dk.velberel.bnet.area.attendance.manager.OnFinishCaching
import dk.velberel.bnet.area.attendance.old.models.IPickupItem
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader
import dk.velberel.bnet.area.attendance.old.other.PickupAdapter
import dk.velberel.bnet.area.attendance_v2.models.Action
import dk.velberel.bnet.area.attendance_v2.models.AttendanceDayFormElement
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewDay
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.NBToolbox.DateUtil
import dk.velberel.bnet.utils.SlideType
import dk.velberel.bnet.utils.SwipeHelper
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager
import dk.velberel.bnet.views.EmptyRecyclerView
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class PickupFragment : BaseFragment(), ChildConsumer {

    /**
     * Null until setupView creates it; most later uses apply !!, so they rely on setupView having
     * run first.
     */
    private var adapter: PickupAdapter? = null
    /**
     * Only stored and returned through getWorkingDate/setWorkingDate; nothing else in this class
     * reads it.
     */
    private var workingDate : Calendar? = null
    internal var recyclerView: EmptyRecyclerView? = null
    /**
     * Set through setChild and used as the child for every request and for the form prefill
     * values.
     */
    private var currentSelectedChild: Child? = null


    companion object {
        @JvmStatic
        fun newInstance(): PickupFragment {
            val fragment = PickupFragment()
            // init is empty, so the returned fragment has no child yet and the caller must supply
            // one with setChild.
            fragment.init()
            return fragment
        }

        /** Adds one header row per week, each followed by one row per day of that week. */
        @JvmStatic
        fun addWeekRows(adapter: PickupAdapter, weeks: Array<AttendanceOverviewWeek>, context: Context) {
            for (week in weeks) {
                // Destructuring follows the component order of AttendanceOverviewWeek: week
                // number, optional title, then the days.
                val (number, title, dates) = week

                // For week number 12 with the title "Summer", this gives the localized Week string
                // followed by " 12 (Summer)"; with a null title the parentheses are left out.
                var itemTitle =  context.getString(R.string.Week) + " " + number

                if (title != null) {
                    itemTitle += " (" + title + ")"
                }

                val weekHeader = PickupWeekHeader(itemTitle)
                adapter.addItem(weekHeader)


                for (date in dates) {
                    // This shadows the week title; a day with no name gets an empty title rather
                    // than null.
                    val title = date.getDayName(context) ?: ""
                    // The pattern puts the full weekday name before day/month, for example "Monday
                    // 03/06".
                    val dateString = DateUtil.datePickerDateString(date.date, "EEEE dd/MM")

                    val day = AttendanceDayFormElement(title, dateString, date)
                    adapter.addItem(day)
                }
            }
        }
    }

    private fun actionDayClicked(day: AttendanceOverviewDay) {

        // A day with no create actions does nothing on tap; with exactly one, the form opens
        // without any picker.
        val actions = day.createActions
        if (actions.size == 1) {
            navigateToForm(day, actions[0])
        } else if (actions.size > 1) {
            val choices = ArrayList<FormPickerStringDialog.Choice>()

            for (action in actions) {
                var title = TranslationManager.getLokalisedString(action.lokaliseKey, context) ?: ""

                // The Action is passed as the choice's additional object so OnDone can get it back
                // from the selected choice.
                val c = FormPickerStringDialog.Choice(
                    title,
                    false,
                    action.mediaId,
                    action.mediaSource,
                    action
                )
                choices.add(c)
            }

            val model = FormPickerStringDialog.Model(
                true, choices, day
            )

            val listener = object : FormPickerStringDialog.OnStringPickerEvent {
                override fun onChange(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
                }

                override fun OnDone(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
                    // Only a selected choice dismisses the dialog and opens the form; if nothing
                    // is selected, the dialog stays open.
                    for (choice in model.choices) {
                        if (choice.selected) {
                            val action = choice.additionalObject as Action

                            dialog.dismiss()
                            navigateToForm(day, action)
                        }
                    }
                }

                // Cancelling only closes the picker; no form is opened.
                override fun OnCancel(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
                    dialog.dismiss()
                }
            }

            val dialog = FormPickerStringDialog(context, model, listener)
            dialog.show(
                context.supportFragmentManager,
                "pickup_fragment_action_picker"
            )
        }
    }

    fun init() {
    }

    // region - Interfaces

    interface OnItemClick {
        /**
         * The position is an index into the adapter's items, covering both header and day rows.
         */
        fun itemClicked(position: Int)
    }
    //endregion


    // region - Getters/setters

    private fun getItemClickListener(): OnItemClick {

        return object : OnItemClick {
            override fun itemClicked(position: Int) {
                // Header rows are ignored; only AttendanceDayFormElement rows lead to the
                // create-action flow.
                val item = adapter!!.getItem(position)
                if (item is AttendanceDayFormElement) {
                    actionDayClicked(item.day)
                }

            }
        }
    }


    private fun initHelpers() {
        val callback =
            PostItemTouchHelperCallback(adapter, SlideType.RESTORE)
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }


    private fun navigateToForm(day: AttendanceOverviewDay, action: Action) {
        // These values, keyed by UrlHandler.FormatTypes, go into the form model together with the
        // three ATTENDANCE_CREATE_OVERRIDE request paths.
        val prefillables = HashMap<UrlHandler.FormatTypes, String>()
        prefillables.put(
            UrlHandler.FormatTypes.BaseUrl,
            "https://api.daycare.example"
        )
        prefillables.put(UrlHandler.FormatTypes.ChildObjectId, "" + currentSelectedChild!!.id)
        prefillables.put(
            UrlHandler.FormatTypes.InstitutionObjectId,
            "" + currentSelectedChild!!.InstitutionId
        )
        // The day is sent as a local date-time using the pattern yyyy-MM-dd'T'HH:mm:ss.
        var dateString = DateUtil.datePickerDateString(day.date,"yyyy-MM-dd'T'HH:mm:ss")
        prefillables.put(UrlHandler.FormatTypes.Date, dateString)
        // The enum constant's name is sent as the action type.
        prefillables.put(UrlHandler.FormatTypes.Type, action.type.name)

        val fragment = GenericFormFragment.newInstance(
            GenericFormFragment().Model(
                UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE,
                UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE_SUBMIT,
                UrlHandler.RequestPath.ATTENDANCE_CREATE_OVERRIDE_UPDATE,
                prefillables,
                MediaSource.Unknown,
                null,
                true,
                ""
            )
        )
        // The host activity swaps this fragment for the form.
        activityCallback.switchFragment(fragment)
    }

    // region - Actions
    private fun refresh() {
        // Existing rows are removed before the reload, so the list is rebuilt from the response.
        if (adapter != null && adapter!!.itemCount > 0) {
            adapter!!.removeAll()
        }

        requestAttendanceWeeks(currentSelectedChild)
    }

    private fun requestAttendanceWeeks(current: Child?) {

        // The progress indicator stays visible until one of the two callbacks below hides it.
        activityCallback.setProgressVisibility(true)
        val handles = VolleyFeedHandles()
        handles.getAttendanceOverviewWeeks(
            current!!.id,
            current.InstitutionId,
            object : NetworkListener<Array<AttendanceOverviewWeek>>() {
                override fun onError(error: String, statusCode: Int) {
                    activityCallback.setProgressVisibility(false)
                }

                override fun acceptResponse(data: Array<AttendanceOverviewWeek>?) {
                    activityCallback.setProgressVisibility(false)
                    if (data != null) {
                        // Null weeks are dropped before rendering; a null response leaves the
                        // current rows as they are.
                        val weeks = data.filterNotNull().toTypedArray()
                        setupForm(weeks)
                    }

                }
            }
        )
    }

    private fun requestCancel(child: Child?, date : Date, action : Action) {
        activityCallback.setProgressVisibility(true)

        // On success the listener does not hide progress itself; the reload it triggers hides it
        // when that request finishes.
        val listener = object : NetworkListener<JSONObject>() {
            override fun onError(error: String?, statusCode: Int) {
                activityCallback.setProgressVisibility(false)

                // A failed cancel still reloads the weeks, so the list matches the server again.
                requestAttendanceWeeks(child)
            }

            override fun acceptResponse(jsonObject: JSONObject?) {
                requestAttendanceWeeks(child)
            }
        }

        val handles = VolleyFeedHandles()
        // The cancel request is sent only when a child is given.
        child?.let {
            handles.cancelAttendance(date, action, child.id, child.InstitutionId, listener)
        }
    }

    private fun requestExpandedSchedule(current: Child?) {
        activityCallback.setProgressVisibility(true)

        // The manager caches data for the selected child before the rolling-week fragment is
        // opened; if caching fails, the user stays on this screen.
        val manager = AttendanceManager.getInstance()
        manager.setSelectedChild(context, currentSelectedChild!!, object : OnFinishCaching {
            override fun cachingFailed() {
                activityCallback.setProgressVisibility(false)
            }

            override fun cachingSuccessful() {
                activityCallback.setProgressVisibility(false)

                val fragment = PickupRollingFragment.newInstance(current)
                activityCallback.switchFragment(fragment)
            }

        })

    }

    // endregion

    private fun setupForm(weeks: Array<AttendanceOverviewWeek>) {

        // Clears the rows first so a repeated response does not add the weeks twice.
        if (adapter != null) {
            adapter!!.removeAll()
        }

        addWeekRows(adapter!!, weeks, context)
    }

    private fun setupSwipe() {
        // SwipeHelper asks for the buttons of a row when it is swiped, so they are built from the
        // row's current cancel actions.
        val swipeHelper = object : SwipeHelper(recyclerView!!) {
            override fun instantiateUnderlayButton(position: Int): List<UnderlayButton> {
                val buttons = ArrayList<UnderlayButton>()

                if (recyclerView?.adapter is PickupAdapter) {
                    val adapter = recyclerView?.adapter as PickupAdapter
                    val item = adapter.getItem(position)
                    // Header rows get an empty button list, so swiping them shows nothing.
                    if (item.getType() != IPickupItem.type.HEADER &&
                        item is AttendanceDayFormElement) {
                            val actions = item.day.cancelActions

                            for (action in actions) {
                                val text = TranslationManager.getLokalisedString(
                                    action.lokaliseKey,
                                    context
                                ) ?: ""
                                // action.color is expected without the leading '#', so "FF0000"
                                // becomes "#FF0000"; a null color falls back to the style's
                                // negative text color.
                                val color = if (action.color == null) NBStyle.Color.text_negative.intValue()
                                    else Color.parseColor("#" + action.color)

                                buttons.add(
                                    swipeButton(position, text, color, action)
                                )
                            }
                    }
                }

                return buttons
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHelper)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * The row position is captured when the button is built, and onClick reads the item at that
     * position again.
     */
    fun swipeButton(position: Int, title: String, color: Int, action: Action) : SwipeHelper.UnderlayButton {


        val textSizeValue = NBStyle.Size.text_block.value()

        return SwipeHelper.UnderlayButton(
            context,
            title,
            textSizeValue,
            R.color.colorAccent,
            color,
            object : SwipeHelper.UnderlayButtonClickListener {
                override fun onClick() {

                    if (recyclerView?.adapter is PickupAdapter) {
                        val adapter = recyclerView?.adapter as PickupAdapter
                        // The cast assumes the row is still a day row, which holds because buttons
                        // are only built for AttendanceDayFormElement items.
                        val date = (adapter.getItem(position)) as AttendanceDayFormElement
                        requestCancel(currentSelectedChild, date.day.date, action)
                    }
                }
            })
    }


    override fun getRealView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout root has to be a RelativeLayout, because setupView casts the view to one for
        // the adapter.
        val inflate = inflater!!.inflate(R.layout.fragment_pickup, container, false)

        setupView(inflate)

        return inflate
    }

    fun getAdapter(): PickupAdapter? {
        return adapter
    }

    fun getWorkingDate(): Calendar? {
        return workingDate
    }

    override fun onPause() {
        super.onPause()
        // Makes the adapter run its queued work straight away while the fragment pauses.
        adapter?.executeQueueNow()
    }

    override fun onResume() {
        super.onResume()

    }


    fun setAdapter(adapter: PickupAdapter?) {
        this.adapter = adapter
    }

    override fun setChild(child: Child) {
        this.currentSelectedChild = child
    }

    fun setWorkingDate(workingDate: Calendar?) {
        this.workingDate = workingDate
    }

    override fun normalResume() {

    }

    // endregion


    fun setupView(view: View) {

        // Starts empty; rows are added only after the weeks response arrives.
        val lists = ArrayList<IPickupItem>()
        recyclerView = view.findViewById(R.id.dual_header_history_container)
        // The adapter receives the child held at this moment, so a later setChild does not reach
        // it.
        adapter = PickupAdapter(lists, getContext(), getItemClickListener(), view as RelativeLayout, currentSelectedChild)
        // Local copies allow smart casts instead of repeated reads of the mutable properties.
        val recyclerView = this.recyclerView
        val adapter = adapter

        recyclerView!!.setHasFixedSize(true)
        val manager = LinearLayoutManager(activity)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        // Loading begins as soon as the view is built, which is why the child has to be set before
        // this point.
        requestAttendanceWeeks(currentSelectedChild)

        val topbar = view.findViewById<MenuTopbar>(R.id.topbar_pickup)

        val profile = Profile.getInstance()
        // A missing child is checked as id 0; the rolling-week button is added only when the child
        // has that feature.
        if (profile.doesChildHasAccess(currentSelectedChild?.id ?: 0, ConfigUtils.CustomerFeatureType.ROLLING_WEEK)) {
            topbar.registerRightButton({requestExpandedSchedule(currentSelectedChild)}, MenuTopbar.MenuButtonType.ROLLING_WEEK)
        }

        // Swipe handling is attached after the recycler view and its adapter are in place, since
        // SwipeHelper is built on recyclerView!!.
        setupSwipe()
    }

}
