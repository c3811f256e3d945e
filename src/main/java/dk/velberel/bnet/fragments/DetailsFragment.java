/*
 * Shows one feed item, read from the fragment arguments, on a details screen with a header, a
 * media collage, an attachment gallery and extra content chosen by the item's type. getRealView
 * inflates the layout, reads the item, creates the download manager, then binds views, fills them
 * and adds the type-specific content, in that order. Tapping attachments in the header opens a
 * dialog of non-media file names, and the chosen file is downloaded from the base URL plus its Id.
 * The chosen index is kept in lastWhich so that a granted permission result can retry the
 * download.
 */
package dk.velberel.bnet.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.OverviewRowView;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class DetailsFragment extends BaseFragment {
    /**
     * Used for creating the view, not for other things.
     */
    private View mainView;
    /**
     * Read once in getRealView and later cast to IAttachmentFeedItem, MealPlanFeedItem,
     * OverviewFeedItem or ActivityFeedItem, depending on the path.
     */
    private FeedItem feedItem;

    private DetailsContentHeader detailsContentHeader;
    private CollageView collageView;
    private LinearLayout detailsContainerLayout;
    private DialogGalleryView dialogGalleryView;
    private MenuTopbar topbar;
    /**
     * Created only when getRealView finds a feed item, so buildDialog and both setupDownload
     * overloads depend on that call having run.
     */
    private FileAttachmentDownloadManager attachmentManager;


    /**
     * Base URL for file/image path. When calling this, append the id of requested media.
     */
    private static final String BASE_DOWNLOAD_URL = "https://api.daycare.example/attachment/";
    /**
     * Set to -1 when no choice is pending; otherwise it is an index into the full getAttachments()
     * array, not into the dialog list.
     */
    private int lastWhich = -1;

    /**
     * The dialog position is an index into the filtered name list, so the loop below maps the
     * chosen name back to its attachment.
     */
    private void buildDialog() {
        final List<String> strs = attachmentManager.getNoneMediaFilenames(((IAttachmentFeedItem) this.feedItem).getAttachments());
        ViewUtils.createAndShowStringDialog(this.getContext(),this.getContext().getString(R.string.details_fragment_downloading_file),strs, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                FeedAttachment[] attachments = ((IAttachmentFeedItem) DetailsFragment.this.feedItem).getAttachments();
                String selectedName = strs.get(which);
                FeedAttachment selected = null;
                // The loop does not stop at the first hit, so when titles repeat the last matching
                // attachment is used.
                for (FeedAttachment item : attachments){
                    if(item.Title == selectedName){
                        selected = item;
                    }
                }
                // The index into all attachments, so a permission result can retry the same choice.
                lastWhich = java.util.Arrays.asList(attachments).indexOf(selected);
                // When no title matched, nothing is downloaded.
                if(selected != null) {
                    setupDownload(selected);
                }
            }
        });
    }

    /**
     * The gallery stays visible only for attachment items with at least one attachment; for
     * example, three attachments that convert to zero media items hide it again.
     */
    private void handleDialogGallery() {
        if (feedItem instanceof IAttachmentFeedItem) {
            if (((IAttachmentFeedItem) feedItem).getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);
                FeedAttachment[] attachments = ((IAttachmentFeedItem) this.feedItem).getAttachments();
                MediaItem[] mediaItems = new MediaUtil().convertAttachmentsToMediaItems(attachments);
                dialogGalleryView.addMediaItems(mediaItems);
                // A null conversion result leaves the gallery visible.
                if (mediaItems != null) {
                    if (mediaItems.length == 0)
                        dialogGalleryView.setVisibility(View.GONE);
                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }
        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after setupViews, so the header and container fields are already bound.
     */
    private void handleFeedItemType() {
        if (feedItem instanceof MealPlanFeedItem) {
            MealPlanFeedItem mealPlanFeedItem = (MealPlanFeedItem) feedItem;
            String strings = "";

            // Covers days 0 to 6, and the same i indexes R.array.days, so that array is read at
            // positions 0 through 6.
            for (int i = 0; i < 7; i++) {
                String lunchString = mealPlanFeedItem.getLunchString(i);
                String afternoonString = mealPlanFeedItem.getAfternoonString(i);
                String breakfastString = mealPlanFeedItem.getBreakfastString(i);
                String dinnerString = mealPlanFeedItem.getDinnerString(i);

                String lunchText = context.getString(R.string.feed_item_meal_plan_lunch);
                String afternoonText = context.getString(R.string.feed_item_meal_plan_afternoon);
                String breakfastText = context.getString(R.string.feed_item_meal_plan_breakfast);
                String dinnerText = context.getString(R.string.feed_item_meal_plan_dinner);

                // A day with all four meals empty adds nothing; a day with only lunch "Pasta" adds
                // a newline, the day name, then a newline, the lunch label, a space and "Pasta",
                // then a trailing newline.
                if (!TextUtils.isEmpty(lunchString) ||
                        !TextUtils.isEmpty(afternoonString) ||
                        !TextUtils.isEmpty(breakfastString) ||
                        !TextUtils.isEmpty(dinnerString)) {

                    strings += "\n" + context.getResources().getStringArray(R.array.days)[i];
                    if (!TextUtils.isEmpty(breakfastString)) {
                        strings += "\n" + breakfastText + " " + breakfastString;
                    }
                    if (!TextUtils.isEmpty(lunchString)) {
                        strings += "\n" + lunchText + " " + lunchString;
                    }
                    if (!TextUtils.isEmpty(afternoonString)) {
                        strings += "\n" + afternoonText + " " + afternoonString;
                    }
                    // Both branches end the day's block with a newline, which separates
                    // consecutive days.
                    if (!TextUtils.isEmpty(dinnerString)) {
                        strings += "\n" + dinnerText + " " + dinnerString;
                        strings += "\n";
                    } else {
                        strings += "\n";
                    }
                }
            }
            // Replaces any earlier additionalContent; when no day has a meal the result is just
            // "\n".
            this.feedItem.additionalContent = "\n" + strings;
        } else if (feedItem instanceof OverviewFeedItem) {
            OverviewFeedItem overviewFeedItem = (OverviewFeedItem) feedItem;
            // Overview items hide the header's second line and list their rows in the container
            // instead.
            detailsContentHeader.setSecondHeaderVisibility(View.GONE);

            for (int i = 0; i < overviewFeedItem.getItems().length; i++) {
                OverviewSubType overviewSubType = overviewFeedItem.getItems()[i];
                OverviewRowView overviewRowView = new OverviewRowView(getContext());
                overviewRowView.init(overviewSubType, overviewFeedItem.getDisplayName());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each row is indented 10dp on the left; the first row's top margin is minus twice
                // the pixel size of 10dp, which pulls it up under the header, and later rows get
                // 0.
                layoutParams.setMargins(Converter.dpToPx(getContext(), 10), i == 0 ? Converter.dpToPx(getActivity(), 10) * -2
                        : 0, 0, 0);
                overviewRowView.setLayoutParams(layoutParams);
                detailsContainerLayout.addView(overviewRowView);

            }

        } else if (feedItem instanceof ActivityFeedItem) {
            // Activity items get one SubActivityView appended below the header.
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((ActivityFeedItem) feedItem);
            detailsContainerLayout.addView(subActivityView);
        }
    }

    /**
     * Must run before setupViews and handleFeedItemType, which use every field assigned here.
     */
    private void initViews() {
        detailsContentHeader = mainView.findViewById(R.id.fragment_details_header);
        // Set before initDetails is called in setupViews, so the flag is already in place when the
        // header is initialised.
        detailsContentHeader.shouldFilterMediaFromAttachments = true;
        collageView = mainView.findViewById(R.id.fragment_details_collage);
        detailsContainerLayout = mainView.findViewById(R.id.fragment_details_container);
        dialogGalleryView = mainView.findViewById(R.id.dialog_gallery_container);
        topbar = mainView.findViewById(R.id.fragment_details_top);
    }

    /**
     * which is an index into the full attachments array, as stored in lastWhich; a value past the
     * end throws ArrayIndexOutOfBoundsException.
     */
    private void setupDownload(int which) {
        BaseAttachment active = ((IAttachmentFeedItem) this.feedItem).getAttachments()[which];
        // The download URL is BASE_DOWNLOAD_URL followed directly by the attachment Id.
        attachmentManager.downloadFileAndLaunch(active, BASE_DOWNLOAD_URL+active.Id);
    }
    private void setupDownload(FeedAttachment active) {
        attachmentManager.downloadFileAndLaunch(active, BASE_DOWNLOAD_URL+active.Id);
    }

    /**
     * The header's attachment click opens the file dialog; the collage gets the item's media, and
     * the gallery is shown or hidden by handleDialogGallery.
     */
    private void setupViews() {
        detailsContentHeader.initDetails(feedItem, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);
        collageView.initCollage(feedItem.mediaItems);
        handleDialogGallery();
    }

    /**
     * Only valid while the shown item is an ActivityFeedItem; for any other type the cast throws
     * ClassCastException. Only Replies and participantSpotsLeft are copied, and no view is rebuilt
     * here.
     */
    public void updateActivity(ActivityFeedItem newItem){
        ((ActivityFeedItem)feedItem).Replies = newItem.Replies;
        ((ActivityFeedItem)feedItem).participantSpotsLeft = newItem.participantSpotsLeft;
    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_details, container, false);
        // The item must be stored under the "feeditem" key as a Serializable FeedItem.
        feedItem = (FeedItem) getArguments().getSerializable("feeditem");
        if (feedItem == null) { // Without a feed item there are no details to display
            return mainView;
        }
        // The manager must exist before setupViews, because an attachment click can reach
        // setupDownload.
        attachmentManager = new FileAttachmentDownloadManager(this.getActivity());
        initViews();
        setupViews();
        handleFeedItemType();
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Restart the download once, upon a granted permission response.
        if(lastWhich != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setupDownload(lastWhich);
        }
        // Cleared on every result, granted or not, so a later unrelated permission result cannot
        // start the same download again.
        lastWhich = -1;
    }
}
