package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * Top of a feed item: its title, a second line with sender and date, its text followed by the
 * item's additional content, and a link to its attachments when it has any.
 */
public class DetailsContentHeader extends LinearLayout {

    /** Tap on the attachment link. */
    public interface AttachmentClickListener {
        void onAttachmentClick();
    }

    /** When set, pictures and videos do not count as attachments for the link (a gallery shows them). */
    public boolean shouldFilterMediaFromAttachments;

    private final TextView title;
    private final TextView secondHeader;
    private final TextView text;
    private final TextView attachmentLink;
    private FeedItem item;

    public DetailsContentHeader(Context context) {
        this(context, null);
    }

    public DetailsContentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_details_content_header, this);
        title = findViewById(R.id.details_header_title);
        secondHeader = findViewById(R.id.details_header_second);
        text = findViewById(R.id.details_header_text);
        attachmentLink = findViewById(R.id.details_header_attachments);
        NBStyle.textView(title, NBStyle.Weight.bold, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(secondHeader, NBStyle.Weight.regular, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
        NBStyle.textView(text, NBStyle.Weight.regular, NBStyle.Size.feed_text_block, NBStyle.Color.text_on_light_background);
        NBStyle.textView(attachmentLink, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_link);
    }

    /**
     * Shows the item. fullText shows all of the text; otherwise it is cut after four lines.
     */
    public void initDetails(FeedItem item, final AttachmentClickListener listener, boolean fullText) {
        this.item = item;
        title.setText(item.Title);

        String second = item.CreatedBy != null ? item.CreatedBy : "";
        if (item.CreatedDate != null) {
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(item.CreatedDate);
            second = second.isEmpty() ? date : second + " · " + date;
        }
        secondHeader.setText(second);
        secondHeader.setVisibility(second.isEmpty() ? GONE : VISIBLE);

        if (!fullText) {
            text.setMaxLines(4);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
        bindText();

        int count = 0;
        if (item instanceof IAttachmentFeedItem) {
            FeedAttachment[] attachments = ((IAttachmentFeedItem) item).getAttachments();
            count = shouldFilterMediaFromAttachments
                    ? new FileAttachmentDownloadManager(getContext()).getNoneMediaFilenames(attachments).size()
                    : attachments.length;
        }
        attachmentLink.setVisibility(count > 0 ? VISIBLE : GONE);
        attachmentLink.setText(getContext().getString(R.string.details_header_attachments, count));
        attachmentLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentClick();
                }
            }
        });
    }

    public void setSecondHeaderVisibility(int visibility) {
        secondHeader.setVisibility(visibility);
    }

    /**
     * The text is read again when the header is shown, so additional content the screen writes
     * after initDetails (e.g. a meal plan's week) is included.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (item != null) {
            bindText();
        }
    }

    private void bindText() {
        String body = (item.Text != null ? item.Text : "") + (item.additionalContent != null ? item.additionalContent : "");
        text.setText(body.trim());
        text.setVisibility(body.trim().isEmpty() ? GONE : VISIBLE);
    }
}
