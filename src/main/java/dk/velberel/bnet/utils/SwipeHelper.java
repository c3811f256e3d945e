package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swiping a list row to the left opens it: the row slides aside to show the buttons that
 * instantiateUnderlayButton gives for its position, side by side at the row's right end (the first
 * one rightmost). A tap on a button closes the row and runs the button's listener; a tap anywhere
 * else closes the row. A row without buttons does not swipe. Attach it with an ItemTouchHelper.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    public interface UnderlayButtonClickListener {
        void onClick();
    }

    /** A button under a row: a title on a background colour. */
    public static class UnderlayButton {
        private final String title;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int backgroundColor;
        private final int textColor;
        private final UnderlayButtonClickListener listener;
        private final float width;

        /**
         * textSize is in sp; textColor null draws white text.
         */
        public UnderlayButton(Context context, String title, float textSize, @ColorRes int backgroundColorRes,
                              @Nullable Integer textColor, UnderlayButtonClickListener listener) {
            this.title = title;
            this.backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            this.textColor = textColor != null ? textColor : Color.WHITE;
            this.listener = listener;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            float dp = context.getResources().getDisplayMetrics().density;
            width = Math.max(80 * dp, paint.measureText(title) + 32 * dp);
        }

        private void draw(Canvas canvas, RectF rect) {
            paint.setColor(backgroundColor);
            canvas.drawRect(rect, paint);
            paint.setColor(textColor);
            canvas.drawText(title, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    private final RecyclerView recyclerView;
    /** The open row, or NO_POSITION. */
    private int openPosition = RecyclerView.NO_POSITION;
    private int buttonsPosition = RecyclerView.NO_POSITION;
    private List<UnderlayButton> buttons = Collections.emptyList();

    public SwipeHelper(RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (openPosition != RecyclerView.NO_POSITION && buttonAt(e.getX(), e.getY()) != null) {
                    return true;
                }
                // Any other touch closes the open row; a new gesture asks for the buttons afresh.
                close();
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    UnderlayButton button = buttonAt(e.getX(), e.getY());
                    close();
                    if (button != null) {
                        button.listener.onClick();
                    }
                }
            }
        });
    }

    /** The buttons to show under the row at position; empty for none. */
    public abstract List<UnderlayButton> instantiateUnderlayButton(int position);

    private List<UnderlayButton> buttonsFor(int position) {
        if (position != buttonsPosition) {
            List<UnderlayButton> made = instantiateUnderlayButton(position);
            buttons = made != null ? made : Collections.<UnderlayButton>emptyList();
            buttonsPosition = position;
        }
        return buttons;
    }

    /** Where the buttons of the row lie, in the order of the buttons. */
    private List<RectF> buttonRects(View row, List<UnderlayButton> rowButtons) {
        List<RectF> rects = new ArrayList<>();
        float right = row.getRight();
        for (UnderlayButton button : rowButtons) {
            rects.add(new RectF(right - button.width, row.getTop(), right, row.getBottom()));
            right -= button.width;
        }
        return rects;
    }

    private UnderlayButton buttonAt(float x, float y) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(openPosition);
        if (holder == null) {
            return null;
        }
        List<UnderlayButton> rowButtons = buttonsFor(openPosition);
        List<RectF> rects = buttonRects(holder.itemView, rowButtons);
        for (int i = 0; i < rects.size(); i++) {
            if (rects.get(i).contains(x, y)) {
                return rowButtons.get(i);
            }
        }
        return null;
    }

    /** Closes the open row; the ItemTouchHelper puts the rebound row back in place. */
    private void close() {
        int position = openPosition;
        openPosition = RecyclerView.NO_POSITION;
        buttonsPosition = RecyclerView.NO_POSITION;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position == openPosition || buttonsFor(position).isEmpty()) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        openPosition = viewHolder.getBindingAdapterPosition();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int position = viewHolder.getBindingAdapterPosition();
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && position != RecyclerView.NO_POSITION) {
            List<UnderlayButton> rowButtons = buttonsFor(position);
            List<RectF> rects = buttonRects(viewHolder.itemView, rowButtons);
            float total = 0;
            for (int i = 0; i < rects.size(); i++) {
                rowButtons.get(i).draw(c, rects.get(i));
                total += rects.get(i).width();
            }
            dX = Math.max(dX, -total);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
