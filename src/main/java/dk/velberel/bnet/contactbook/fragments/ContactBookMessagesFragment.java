/*
 * A messaging screen for one child's contact book: it loads the thread from the server, shows it
 * in a list that starts at the newest post, and lets the user post text with image attachments.
 * fetchData drives the loading; its callback sorts the data in prepareData and then either builds
 * the adapter or refreshes it, depending on mUpdatingAdapterList. Sending runs in two stages:
 * sendUserMessage first posts the text, then uploads each queued attachment under the thread
 * comment id the server returns, and reloads the list after the last upload finishes. Picked
 * images reach the queue through onActivityResult and sendFileWithThumbnail, which also adds a
 * removable preview for each one.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ckdroid.dynamicpermissions.PermissionStatus;
import com.ckdroid.dynamicpermissions.PermissionUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.adapters.ContactBookMessageRecycleAdapter;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageAttachmentView;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.contactbook.models.ThreadIdContainer;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactBookMessagesFragment extends BaseFragment {

    /**
     * Built fresh in getRealView, while initAdapter gives the list its own stack-from-end manager.
     */
    public LinearLayoutManager mLayoutManager;
    private View mView;
    private LayoutInflater mInflater;
    private EmptyRecyclerView mRecycleView;
    private ContactBookMessageRecycleAdapter mRecycleAdapter;
    private ContactBookModel mContactBookItem;
    private LinearLayout mFileUploadContainer;
    private EditText mMessageEditText;
    private ImageView mSendMessageIcon, mUploadFileIcon, mUploadImageIcon;
    private ProgressBar mSendMessageProgressBar;
    private TextView mLoadDataProgressText;
    private ProgressBar mLoadDataProgressBar;
    private Child mCurrentUser;
    /**
     * False means the next fetchData shows the full-screen loader and builds a new adapter. True
     * means it refreshes the existing adapter and shows the "delivered" toast instead. getRealView
     * resets it to false, and a send sets it to true.
     */
    private boolean mUpdatingAdapterList;
    /**
     * Holds the "file:"-prefixed path of the temp file that openPhotoRequest hands to the camera,
     * so the path is known after the capture.
     */
    private String mCameraPhotoPath;
    /**
     * Attachments waiting to be uploaded with the next message, kept in step with the preview
     * views in mFileUploadContainer. Each upload callback removes its own entry, and the reload
     * waits until this list is empty.
     */
    private List<FileUploadAttachment> mMessageUploadFileAttachments = new ArrayList<>();
    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Id of the child whose contact book is shown. It is used for the profile lookup, the fetch
     * request and every post.
     */
    private int mChildObjectId;

    /**
     * Sets the child id on a plain field, not in the fragment arguments, so after the system
     * recreates the fragment the id comes only from the bundle written in onSaveInstanceState.
     */
    public static ContactBookMessagesFragment newInstance(int childObjectId) {
        ContactBookMessagesFragment fragment = new ContactBookMessagesFragment();
        fragment.init(childObjectId);
        return fragment;
    }

    private void init(int childObjectId) {
        mChildObjectId = childObjectId;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here but not used further in this method.
        int profileId = Profile.getInstance().id;
        // resize the window when the soft keyboard is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // initalize inflater
        if (mInflater == null) {
            mInflater = inflater;
        }
        // The inflated view is kept across calls, so a second call reuses the same layout, and
        // initViews and the listeners below bind to it again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_contact_book_messages, container, false);
        }

        // This restore has to run before the getChildById lookup below, or a recreated fragment
        // would look up child 0.
        if (savedInstanceState != null) {
            mChildObjectId = savedInstanceState.getInt("child_object_id");

        }

        mCurrentUser = Profile.getInstance().getChildById(mChildObjectId);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Each new view starts with a full load rather than an adapter refresh.
        mUpdatingAdapterList = false;

        // initViews must come first, because fetchData and the listeners below use the views it
        // looks up.
        initViews();
        fetchData();

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only while there is text. Clearing the field after a send fires
                // this watcher and turns send off again.
                if (s.length() > 0) {
                    mSendMessageIcon.setEnabled(true);
                } else {
                    mSendMessageIcon.setEnabled(false);
                }
            }
        });

        // Starts disabled because the field is empty. sendFileWithThumbnail can enable it without
        // any text.
        mSendMessageIcon.setEnabled(false);
        mSendMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read before the field is cleared, so an empty string is posted only
                // if send was enabled by attachments alone.
                String userMessagePost = mMessageEditText.getText().toString();
                sendUserMessage(userMessagePost);
                mMessageEditText.setText("");
            }
        });

        mUploadFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileChooser(getActivity()).showDialog();
            }
        });

        mUploadImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAddingImageAttachment();
            }
        });


        return mView;
    }

    private void beginAddingImageAttachment() {
        // Request code 123 is used for the storage permission. onRequestPermissionsResult only
        // forwards to super, so nothing in this class opens the picker after a grant; the user has
        // to tap again.
        PermissionStatus finalStatus = PermissionUtils.Companion.checkAndRequestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, false).getFinalStatus();

        switch (finalStatus) {
            case ALLOWED:
                ImagePicker.with(this)
                        .start();
                break;
            case DENIED_PERMANENTLY:
                AlertManager.showPermissionAdviceMediaAndFiles(context);
                break;
            // Any other status, such as a pending or denied request, leaves the screen unchanged.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any successful result with a data URI is treated as a
        // picked image and queued as an attachment.
        if (resultCode == Activity.RESULT_OK) {
            // The picker's content URI is turned into a file path, and that path is parsed back
            // into a Uri whose getPath() sendFileWithThumbnail reads.
            Uri fileUri = Uri.parse(MediaUtil.Companion.getPathFromImagePIcker(context, data.getData()));

            if (fileUri != null) {
                final ArrayList<Uri> urls = new ArrayList<>();
                urls.add(fileUri);
                sendFileWithThumbnail(urls);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under the same key that getRealView reads back.
        outState.putInt("child_object_id", mChildObjectId);
        super.onSaveInstanceState(outState);
    }

    /**
     * File.createTempFile needs a prefix of at least three characters, so the profile id follows
     * "IMG_" (e.g. 7 gives "IMG_7").
     */
    private File createImageFile(int profileId) throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                "IMG_" + profileId,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Builds a system chooser whose main target is a multi-select image picker. A camera capture
     * is offered as an extra option only when an app can handle ACTION_IMAGE_CAPTURE and a temp
     * file could be created. The camera writes its full image to that file through EXTRA_OUTPUT.
     */
    public Intent openPhotoRequest() {
        // Camera
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                int profileId = Profile.getInstance().id;
                photoFile = createImageFile(profileId);
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // Without a file to write into, the camera option is dropped entirely rather than
                // offered with no output target.
                captureIntent = null;
            }
        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        //Mulitple Image Picker
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // Add the camera options.
        Intent[] extraInstInt;
        if (captureIntent != null) {
            extraInstInt = new Intent[]{captureIntent};
        } else {
            // An empty array still gives EXTRA_INITIAL_INTENTS a value, so the chooser lists only
            // the gallery target.
            extraInstInt = new Intent[0];
        }

        // Chooser of filesystem options.
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraInstInt);

        return chooserIntent;
    }

    /**
     * Creates the adapter over the fetched model and attaches a manager with stackFromEnd, so the
     * list opens at the latest post. It is called only on a full load; later sends go through
     * updateAdapter.
     */
    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(true);
        mRecycleAdapter = new ContactBookMessageRecycleAdapter(mContactBookItem, getContext());

        mRecycleView.setLayoutManager(linearLayoutManager);
        if (mRecycleAdapter.getItemCount() > 0) mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
        mRecycleView.setAdapter(mRecycleAdapter);
    }

    /**
     * Called after a send has finished and the thread has been fetched again. It swaps the new
     * model into the existing adapter, scrolls to the last post, and confirms delivery with a
     * toast.
     */
    private void updateAdapter() {
        if (mContactBookItem != null) {

            // In the normal send path every upload callback has already emptied this list, so the
            // clear only drops anything left over.
            mMessageUploadFileAttachments.clear();
            mRecycleAdapter.updateMessages(mContactBookItem);
            if (mRecycleAdapter.getItemCount() > 0) mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);

            Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_delivered), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every fetched model before it reaches the adapter, so the oldest post ends up at
     * index 0 and the newest at the end, where stackFromEnd and the scroll to getItemCount() - 1
     * show it.
     */
    private void prepareData() {

        // Posts and views are sorted oldest first. Entries with a null date go before all dated
        // ones.
        Collections.sort(mContactBookItem.getContactBookMessagePosts(), (o1, o2) -> comparePublishDateTime(o1, o2));
        Collections.sort(mContactBookItem.getViewsOfLatestComment(), (o1, o2) -> compareTimeOfView(o1, o2));

        List<ContactBookMessagePost> contactBookMessagePostList = mContactBookItem.getContactBookMessagePosts();
        for (ContactBookMessagePost item : contactBookMessagePostList) {
            item.setMessage(item.getMessage());
        }
    }

    /**
     * Orders posts by publish time; posts without one go first (DEFAULT_VALUE (0) when both lack it).
     */
    public static int comparePublishDateTime(final ContactBookMessagePost c1, final ContactBookMessagePost c2) {
        if (c1.getPublishDateTime() == null || c2.getPublishDateTime() == null) {
            // Boolean.compare(false, true) is -1, so a post with no date sorts before a dated one.
            // Two undated posts give 0.
            return Boolean.compare(c1.getPublishDateTime() != null, c2.getPublishDateTime() != null);
        }

        return c1.getPublishDateTime().compareTo(c2.getPublishDateTime());
    }

    /**
     * Orders views by time of view; views without one go first (DEFAULT_VALUE (0) when both lack it).
     */
    public static int compareTimeOfView(final ViewsOfLatestComment c1, final ViewsOfLatestComment c2) {
        if (c1.getTimeOfView() == null || c2.getTimeOfView() == null) {
            // Same null rule as for posts: a view with no time sorts before a timed one, because
            // false compares lower than true.
            return Boolean.compare(c1.getTimeOfView() != null, c2.getTimeOfView() != null);
        }

        return c1.getTimeOfView().compareTo(c2.getTimeOfView());
    }

    /**
     * For each URI it reads the whole file into memory, queues it as a ".jpg" attachment, and adds
     * a preview whose remove action deletes both the preview and that same queued attachment. The
     * container is shown once, after the loop.
     */
    private void sendFileWithThumbnail(ArrayList<Uri> fileAttachmentUris) {
        for (Uri uri : fileAttachmentUris) {
            final String path = uri.getPath();
            final File profileImageFile = new File(path);
            String filename = profileImageFile.getName();
            byte[] bytes = GeneralUtils.ConvertFileToByteArray(profileImageFile);
            FileUploadAttachment fileUploadAttachment = new FileUploadAttachment(filename, ".jpg", bytes);
            mMessageUploadFileAttachments.add(fileUploadAttachment);
            ContactBookImageAttachmentView imageAttachmentView = new ContactBookImageAttachmentView(getActivity());
            imageAttachmentView.init(path);
            mFileUploadContainer.addView(imageAttachmentView);
            // Enables send even when the text field is empty, so an image-only message can be
            // sent. Removing a preview does not disable it again.
            mSendMessageIcon.setEnabled(true);
            imageAttachmentView.removeImageAttachmentView((view) -> {

                mFileUploadContainer.removeView(imageAttachmentView);
                mMessageUploadFileAttachments.remove(fileUploadAttachment);
            });
        }

        mFileUploadContainer.setVisibility(View.VISIBLE);
    }

    private void sendUserMessage(String userMessagePost) {
        // The post carries the text, the child id and the child's institution id. Attachments are
        // not part of it; they are uploaded afterwards.
        final ContactBookMessagePostDtm contactBookMessagePostDtm = new ContactBookMessagePostDtm(userMessagePost, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);

        // Previews are cleared as soon as the send starts, while the attachments stay queued in
        // mMessageUploadFileAttachments until their uploads finish.
        mFileUploadContainer.setVisibility(View.GONE);
        mFileUploadContainer.removeAllViews();
        setMessageViewAsSending();
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.postContactBookMessage(contactBookMessagePostDtm, new NetworkListener<NetworkResponse>() {

            @Override
            public void onError(String e, int code) {
                // Clearing the queue before the context check keeps it matching the preview
                // container, which is already empty, even when the screen has gone.
                mMessageUploadFileAttachments.clear();
                // Left screen: no view to update.
                if (getContext() == null) return;
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_error_not_delivered), Toast.LENGTH_SHORT).show();
                setMessageViewAsDefault();
            }

            @Override
            public void acceptResponse(NetworkResponse networkResponse) {
                String strRes = "";
                try {
                    // The body is decoded with the charset named in the response headers. If that
                    // fails, strRes stays as the empty string.
                    strRes = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // The server's reply to the text post holds the thread comment id, and each
                // attachment below is attached to that id.
                ThreadIdContainer threadIdContainer = gson.fromJson(strRes, ThreadIdContainer.class);

                // If the user sends attachment message after the initial message
                if (!mMessageUploadFileAttachments.isEmpty()) {
                    for (FileUploadAttachment attachment : mMessageUploadFileAttachments) {
                        // Each attachment is sent as its own request with a null message body,
                        // linked to the new comment only through setThreadCommentId.
                        final ContactBookMessagePostDtm contactBookFilePostDtm = new ContactBookMessagePostDtm(null, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);
                        contactBookFilePostDtm.setThreadCommentId(threadIdContainer.ThreadCommentId);
                        vfh.putContactBookAttachment(contactBookFilePostDtm, attachment, new NetworkListener<NetworkResponse>() {
                            @Override
                            public void onError(String e, int code) {
                                // A failed upload ends the same way as a successful one.
                                acceptResponse(null);
                            }

                            @Override
                            public void acceptResponse(NetworkResponse object) {
                                // Each finished upload, failed or not, removes its own entry. The
                                // list becomes empty only after the last one, so the reload below
                                // runs once per send.
                                mMessageUploadFileAttachments.remove(attachment);

                                // The reload and input reset wait until every upload has reported
                                // back, and are skipped if the fragment no longer has a context.
                                if (mMessageUploadFileAttachments.isEmpty() && getContext() != null) {
                                    mUpdatingAdapterList = true;
                                    fetchData();
                                    setMessageViewAsDefault();
                                }

                            }
                        });
                    }
                } else if (getContext() != null) {
                    // A text-only message goes straight to the refresh path: updateAdapter instead
                    // of initAdapter.
                    mUpdatingAdapterList = true;
                    fetchData();
                    setMessageViewAsDefault();
                }
            }
        });
    }

    /**
     * Locks the input and swaps the send icon for a spinner while the request is in flight.
     * setMessageViewAsDefault undoes every one of these changes.
     */
    private void setMessageViewAsSending() {
        mSendMessageIcon.setVisibility(View.GONE);
        mSendMessageProgressBar.setVisibility(View.VISIBLE);
        mMessageEditText.setFocusableInTouchMode(false);
        mMessageEditText.setEnabled(false);
        mMessageEditText.setClickable(false);
        // getContext() is used without a null check. The network callbacks only call
        // setMessageViewAsDefault after checking that the context is not null.
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_sending));
    }

    private void setMessageViewAsDefault() {
        mMessageEditText.setFocusableInTouchMode(true);
        mMessageEditText.setClickable(true);
        mMessageEditText.setEnabled(true);
        mSendMessageProgressBar.setVisibility(View.GONE);
        mSendMessageIcon.setVisibility(View.VISIBLE);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_write_message));
    }

    /**
     * Both callbacks return early when the fragment has no context, so a response that arrives
     * after the user leaves does not touch the views.
     */
    private void fetchData() {
        // A refresh after sending keeps the current list on screen, with no loading overlay.
        if (!mUpdatingAdapterList) {
            setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        }

        // mCurrentUser is looked up in getRealView before this is first called.
        int institutionId = mCurrentUser.InstitutionId;
        VolleyFeedHandles handle = new VolleyFeedHandles(getActivity());

        handle.getContactBookMessages(institutionId, mChildObjectId, new NetworkListener<ContactBookModel>() {

            @Override
            public void onError(String error, int code) {
                if (getContext() == null) return;
                setProgressVisibility("", false, true);
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(ContactBookModel object) {
                if (getContext() == null) return;
                mContactBookItem = object;

                // An empty thread still goes on to prepareData and gets an adapter, so the screen
                // shows an empty list together with the toast.
                if (mContactBookItem.getContactBookMessagePosts().size() == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_no_messages), Toast.LENGTH_SHORT).show();
                }

                prepareData();

                if (!mUpdatingAdapterList) {
                    setProgressVisibility("", false, true);
                    initAdapter();
                } else {
                    updateAdapter();
                }
            }
        });
    }

    /**
     * The text is set even when hidden. The bar and the label are shown or hidden together,
     * following the progress flag.
     */
    private void setProgressVisibility(String text, boolean progress, boolean contentVisible) {

        mLoadDataProgressText.setText(text);
        mLoadDataProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        mLoadDataProgressText.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        mRecycleView = mView.findViewById(R.id.contactbook_message_recycle_container);
        mSendMessageIcon = mView.findViewById(R.id.ic_contactbook_message_send);
        mUploadFileIcon = mView.findViewById(R.id.ic_contactbook_message_file_upload);
        mUploadImageIcon = mView.findViewById(R.id.ic_contactbook_message_image_upload);
        mMessageEditText = mView.findViewById(R.id.contactbook_edittext);
        mFileUploadContainer = mView.findViewById(R.id.contactbook_file_upload_container);
        mSendMessageProgressBar = mView.findViewById(R.id.contactbook_message_send_progress);
        mLoadDataProgressBar = mView.findViewById(R.id.fragment_contactbook_progress);
        mLoadDataProgressText = mView.findViewById(R.id.fragment_contactbook_progress_text);

        final TextView topbarName = mView.findViewById(R.id.fragment_contactbook_message_topbar);

        RoundedNetworkImageView profileImg = mView.findViewById(R.id.messenger_topbar_profileImg);

        NBStyle.textView(topbarName, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.navigationbar_buttons);
        // img
        boolean isProfileImageUrlEmpty = TextUtils.isEmpty(mCurrentUser.profileImageUrl);
        if (!isProfileImageUrlEmpty) {
            profileImg.loadUrl(mCurrentUser.profileImageUrl);
        } else {
            profileImg.setVisibility(View.GONE);
        }
        // name
        if (null != mCurrentUser) {
            topbarName.setText(mCurrentUser.displayName);
        }
        // input field
        NBStyle.textView(mMessageEditText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        // loading text
        NBStyle.textView(mLoadDataProgressText, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
    }

    @Override
    public void normalResume() {
    }

}
