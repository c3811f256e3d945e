package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for holding a list of vacation periods
 */
public class VacationPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {
    private int childCount;
    private SwipeRefreshLayout swipeContainer;
    private List<ListItem> list = new ArrayList<>();
    private EmptyRecyclerView history;
    private HistoryAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private ImageView empty;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Makes a request to the API to fetch the vacation periods of the profile's children
     */
    private void fetchHolidayData() {
        final VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getVacationPeriods(Profile.getInstance().id, new NetworkListener<VacationPeriodWrapper[]>() {
            @Override
            public void acceptResponse(VacationPeriodWrapper[] data) {
                // The list is emptied when the response arrives, so a refresh replaces the old
                // periods instead of appending to them, and a failed one keeps them.
                adapter.clear();
                for (VacationPeriodWrapper m : data) {
                    for (VacationPeriod vp : m.VacationPeriods) {
                        // Each period is tagged with its wrapper's child id, so every list item
                        // records which child it belongs to.
                        vp.ChildId = m.ChildId;
                        adapter.addItem(vp);
                    }
                }

                // The adapter is notified once, after all periods from every wrapper have been
                // added.
                adapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(String msg, int errorCode) {
                swipeContainer.setRefreshing(false);
                Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Method to set up fragment.
     */
    public void init() {

    }
    @Override
    public void normalResume() {

    }

    /**
     * Static constructor to fetch a new instance of the fragment.
     *
     * @return fragment instance
     */
    public static VacationPeriodFragment newInstance() {
        // init() has an empty body, so the fragment is not set up at this point; setup happens
        // when its view is built.
        VacationPeriodFragment pf = new VacationPeriodFragment();
        pf.init();
        return pf;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    /**
     * Builds the fragment's view and starts loading the vacation periods
     */
    @Override
    public View getRealView(LayoutInflater inf, ViewGroup parent, Bundle savedInstance) {
        // This layout is shared with the illness screen, which is why the views below use the
        // dual_header and fragment_illness ids.
        View v = inf.inflate(R.layout.fragment_illness, parent, false);

        swipeContainer = v.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posting defers the spinner until the view has been laid out. Calling setRefreshing(true)
        // before layout may not show the indicator.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        //set reference to the history_fragment.
        history = v.findViewById(R.id.dual_header_history_container);
        // The cast requires the root of fragment_illness to be a RelativeLayout; any other root
        // throws ClassCastException.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) v, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = v.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        // Swipes use the RESTORE slide type. onItemArchive and onItemDelete are empty here, so
        // swipe callbacks change nothing in this fragment.
        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);

        mItemTouchHelper.attachToRecyclerView(history);
        adapter.setSwipeListener(this);


        topbar = v.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.VacationBooking), false, false);

        //get number of children
        childCount = Profile.getInstance().getChildList().size();


        //hide the fab.
        FloatingActionButton fab = v.findViewById(R.id.fragment_illness_fab);
        fab.setVisibility(View.GONE);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //fetch all vacation periods.
        fetchHolidayData();

        return v;
    }

    /**
     * Opens the details activity for this vacation period, if it was last edited today or later
     *
     * @param v        the click viewers.
     * @param position position of item.
     */
    @Override
    public void itemClicked(HistoryItemView v, int position) {
        Calendar cal = Calendar.getInstance();
        Calendar editDate = Calendar.getInstance();
        // LastEditDate must be non-null, because Calendar.setTime dereferences it.
        editDate.setTime(((VacationPeriod) adapter.getItem(position)).LastEditDate);

        // Returns without opening when today's day of year is after the edit date's, or today's
        // year is after its year. Each field is compared on its own. Example: a period edited
        // today opens, and one edited yesterday does not.
        if (cal.get(Calendar.DAY_OF_YEAR) > editDate.get(Calendar.DAY_OF_YEAR) || cal.get(Calendar.YEAR) > editDate.get(Calendar.YEAR)) {
            return;
        }

        Intent i = new Intent(getActivity(), VacationPeriodActivity.class);
        i.putExtra("item", (VacationPeriod) adapter.getItem(position));
        // Request code 1 is passed, but onActivityResult ignores the request and result codes and
        // always reloads.
        startActivityForResult(i, 1);
    }

    /**
     * Method to handle result passed back from details activity.
     *
     * @param requestCode request code passed.
     * @param resultCode  result code from activity.
     * @param data        data passed back from activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This shows the spinner the same deferred way as getRealView and reloads whatever the
        // details screen returned.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        fetchHolidayData();
    }

    /**
     * Archiving is not supported for vacation periods.
     *
     * @param li       list item to be archived.
     * @param position position of holder in recycler view.
     */
    @Override
    public void onItemArchive(final ListItem li, final int position) {
    }

    /**
     * Deletion is not supported for vacation periods.
     *
     * @param li       list item to be deleted.
     * @param position position of holder in recycler view.
     */
    @Override
    public void onItemDelete(final ListItem li, final int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // upload queued deletions
        if (Profile.getInstance().id != 0) {
            if (adapter != null) {
                adapter.uploadAndEmptyDeleteQueue();
            }
        }
    }
}
