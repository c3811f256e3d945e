package d.a.a.e.d;

import android.view.View;

import java.lang.reflect.Method;

import dk.velberel.bnet.models.UserObjectModel;

/**
 * A row's click listener: hands the row's model and view to the owner's (private)
 * onModelClick(UserObjectModel, View).
 */
public class a implements View.OnClickListener {

    private final Object owner;
    private final UserObjectModel model;

    public a(Object owner, UserObjectModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        try {
            Method onModelClick = owner.getClass().getDeclaredMethod("onModelClick", UserObjectModel.class, View.class);
            onModelClick.setAccessible(true);
            onModelClick.invoke(owner, model, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
