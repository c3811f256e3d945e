/*
 * Fills contact book message rows from a ContactBookModel. Each MessageHolder finds and styles its
 * views once, and onBindViewHolder fills them for the post at each position. updateMessages
 * replaces the model and redraws every row. The names of the people who have seen the thread come
 * from the model's view list and are shown only under the final post.
 */
package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.utils.NBToolbox;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * The rows of a contact book thread, in the model's order: who wrote each message and when, its
 * text and its images. The last row also says who has seen it.
 */
public class ContactBookMessageRecycleAdapter extends RecyclerView.Adapter<ContactBookMessageRecycleAdapter.MessageHolder> {

    /**
     * Gives the day first, then month and year, then the time on a 24-hour clock.
     */
    private static final String TIME_PATTERN = "dd-MM-yyyy HH:mm";

    private final Context context;
    /**
     * Can be null, and its post list can be null; getItemCount reports 0 rows in both cases.
     */
    private ContactBookModel model;

    public ContactBookMessageRecycleAdapter(ContactBookModel model, Context context) {
        this.model = model;
        this.context = context;
    }

    /** Shows the thread of model instead. */
    public void updateMessages(ContactBookModel model) {
        this.model = model;
        // Rebinds every row, because nothing works out which posts changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_book_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // The position is below getItemCount, so the post list is not null here.
        ContactBookMessagePost post = model.getContactBookMessagePosts().get(position);
        holder.author.setText(post.getAuthorName());
        holder.time.setText(NBToolbox.DateUtil.datePickerDateString(post.getPublishDateTime(), TIME_PATTERN));
        holder.message.setText(post.getMessage());
        // A post with a null or empty text hides the text view instead of leaving a blank line.
        holder.message.setVisibility(TextUtils.isEmpty(post.getMessage()) ? View.GONE : View.VISIBLE);

        // Holders are recycled, so the previous post's images are removed first; otherwise they
        // would pile up in the row.
        holder.images.removeAllViews();
        if (post.getImages() != null) {
            for (String url : post.getImages()) {
                // Each bind makes a new image view for each URL. It fills the row's width at a
                // fixed height from the dimension resource, and adjustViewBounds with FIT_START
                // keeps the image's shape and aligns it to the start.
                CustomNetworkImageView image = new CustomNetworkImageView(context);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_START);
                image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.contact_book_image_height)));
                image.loadUrl(url);
                holder.images.addView(image);
            }
        }

        // Built fresh on each bind, so a recycled holder that last showed the final row does not
        // keep its names.
        List<String> seenBy = new ArrayList<>();
        // Only the last position qualifies: with 3 posts, only position 2 collects the viewers'
        // names.
        if (position == getItemCount() - 1 && model.getViewsOfLatestComment() != null) {
            for (ViewsOfLatestComment view : model.getViewsOfLatestComment()) {
                seenBy.add(view.getName());
            }
        }
        // With viewers named A and B, the joined text "A, B" goes into the string resource. When
        // there are no names, the text is still set, but the next line hides it.
        holder.seen.setText(context.getString(R.string.contact_book_seen_by, TextUtils.join(", ", seenBy)));
        holder.seen.setVisibility(seenBy.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return model == null || model.getContactBookMessagePosts() == null ? 0 : model.getContactBookMessagePosts().size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up and styled once, when the holder is created, so binding only sets content and
         * visibility.
         */
        final TextView author;
        final TextView time;
        final TextView message;
        final LinearLayout images;
        final TextView seen;

        MessageHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.contact_book_message_author);
            time = itemView.findViewById(R.id.contact_book_message_time);
            message = itemView.findViewById(R.id.contact_book_message_text);
            images = itemView.findViewById(R.id.contact_book_message_images);
            seen = itemView.findViewById(R.id.contact_book_message_seen);
            NBStyle.textView(author, NBStyle.Weight.bold, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
            NBStyle.textView(time, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
            NBStyle.textView(message, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
            NBStyle.textView(seen, NBStyle.Weight.light, NBStyle.Size.text_very_small, NBStyle.Color.text_less_important);
        }
    }
}
