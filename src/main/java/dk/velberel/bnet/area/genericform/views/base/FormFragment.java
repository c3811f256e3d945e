package dk.velberel.bnet.area.genericform.views.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.GenericFormBuilderEngine;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.fragments.BaseFragment;

/**
 * A screen built from form models that the subclass defines in code (no server form). Each
 * model first gets its input handler from defineOnInput, then the builder engine turns the
 * models into views; reloadForm repeats that after the subclass changed its models.
 */
public abstract class FormFragment extends BaseFragment implements OnGetContainerModelListener {

    private LinearLayout formContainer;

    /** The models to show, in order. */
    public abstract List<BaseViewContainerModel<?>> defineForm();

    /** Sets up the screen's navigation bar. */
    public abstract void defineNavigationBar();

    /** Lets the subclass attach its input handling to one model before it is shown. */
    public abstract void defineOnInput(BaseViewContainerModel<?> model);

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);
        formContainer = view.findViewById(R.id.form_fragment_container);
        defineNavigationBar();
        reloadForm();
        return view;
    }

    /** Rebuilds the views from defineForm(); does nothing before the view exists. */
    public void reloadForm() {
        if (formContainer == null) {
            return;
        }
        formContainer.removeAllViews();
        List<BaseViewContainerModel> models = new ArrayList<>(defineForm());
        for (BaseViewContainerModel model : models) {
            defineOnInput(model);
        }
        for (View view : new GenericFormBuilderEngine(context, this).getViewForModels(models)) {
            if (view != null) {
                // Models may keep their view; after the screen was rebuilt it still sits in the old one.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                formContainer.addView(view);
            }
        }
    }

    @Override
    public void onContainerModelGet(BaseViewContainerModel containerModel) {
    }

    @Override
    public void normalResume() {
    }
}
