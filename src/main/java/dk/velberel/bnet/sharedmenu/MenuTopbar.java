package dk.velberel.bnet.sharedmenu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * A screen's top bar: an optional back button, the title, and an optional right button with an action.
 * For an {@link MenuButtonType#ACCEPT} button a tap swaps the button for a spinner until the screen calls
 * {@link #setProgressVisibleOnlyAccept(boolean) setProgressVisibleOnlyAccept(false)}.
 */
public class MenuTopbar extends LinearLayout {

    /** The action of the right button. */
    public interface OnMenuRightClicked {
        void onMenuRightClick();
    }

    /** Kinds of right button; each has its own icon. */
    public enum MenuButtonType {
        ACCEPT(android.R.drawable.checkbox_on_background),
        ADD(android.R.drawable.ic_menu_add),
        ROLLING_WEEK(android.R.drawable.ic_menu_week);

        final int iconRes;

        MenuButtonType(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    private TextView title;
    private ImageButton backButton;
    private ImageButton rightButton;
    private ProgressBar progress;
    private MenuButtonType rightType;
    private OnMenuRightClicked rightListener;

    public MenuTopbar(Context context) {
        super(context);
        init();
    }

    public MenuTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuTopbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.view_menu_topbar, this);
        title = findViewById(R.id.menu_topbar_title);
        backButton = findViewById(R.id.menu_topbar_back);
        rightButton = findViewById(R.id.menu_topbar_right);
        progress = findViewById(R.id.menu_topbar_progress);

        NBStyle.backgroundColor(this, NBStyle.Color.fragment_background);
        NBStyle.textView(title, NBStyle.Weight.regular, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        int buttonColor = NBStyle.Color.navigationbar_buttons.intValue();
        backButton.setColorFilter(buttonColor);
        rightButton.setColorFilter(buttonColor);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity();
                if (activity instanceof ComponentActivity) {
                    ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
                } else if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightType == MenuButtonType.ACCEPT) {
                    setProgressVisibleOnlyAccept(true);
                }
                if (rightListener != null) {
                    rightListener.onMenuRightClick();
                }
            }
        });
    }

    /** Sets the title text. */
    public void setTitle(String text) {
        title.setText(text);
    }

    /** Shows the right button with the type's icon; a tap runs the listener. */
    public void registerRightButton(OnMenuRightClicked listener, MenuButtonType type) {
        rightListener = listener;
        rightType = type;
        rightButton.setImageResource(type.iconRes);
        progress.setVisibility(GONE);
        rightButton.setVisibility(VISIBLE);
    }

    /** Shows or hides the right button. */
    public void setRightVisibility(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            progress.setVisibility(GONE);
        }
    }

    /** Shows or hides the back button. */
    public void setBackVisibility(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * For an ACCEPT button: true swaps the button for a spinner, false brings the button back.
     * Other button types are left alone.
     */
    public void setProgressVisibleOnlyAccept(boolean visible) {
        if (rightType != MenuButtonType.ACCEPT) {
            return;
        }
        progress.setVisibility(visible ? VISIBLE : GONE);
        rightButton.setVisibility(visible ? GONE : VISIBLE);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
