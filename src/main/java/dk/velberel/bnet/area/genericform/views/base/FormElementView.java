/*
 * Base of the form element views: a RelativeLayout that is bound to a BaseViewContainerModel
 * through setupView and hands that model back through getModel. Both constructors only pass their
 * arguments to RelativeLayout.
 */
package dk.velberel.bnet.area.genericform.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A view of one form element, bound to its model.
 */
public abstract class FormElementView extends RelativeLayout {

    public FormElementView(Context context) {
        super(context);
    }

    public FormElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    public abstract BaseViewContainerModel<?> getModel();

    public abstract void setupView(@NonNull BaseViewContainerModel<?> model);
}
