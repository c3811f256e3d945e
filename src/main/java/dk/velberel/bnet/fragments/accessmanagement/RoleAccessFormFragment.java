/*
 * Takes its role user, child and access type from newInstance as serialized fragment arguments and
 * reads them back through requireArguments. getRealView builds the layout in code: first a top bar
 * titled with the child's name, whose accept button is wired to save, then username and password
 * fields prefilled from the role's stored credentials. save checks the typed pair and writes it
 * into the role user. It then observes the view model's save result, closing the screen on success
 * and showing an error on failure.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

/**
 * The login of one role user, here a child's own login: its username and password, prefilled from
 * the role user (empty for a child with no access). The top bar's accept button saves both (each is
 * required) and closes the form.
 */
public class RoleAccessFormFragment extends BaseAccessManagementFragment {

    private EditText username;
    private EditText password;

    /**
     * Every value must be Serializable to go into the Bundle; the getters below cast the values
     * back by the same keys.
     */
    public static RoleAccessFormFragment newInstance(RoleUserModel role, Child child, RoleAccessManagementType type) {
        Bundle args = new Bundle();
        args.putSerializable("role", role);
        args.putSerializable("child", child);
        args.putSerializable("type", type);
        RoleAccessFormFragment fragment = new RoleAccessFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RoleUserModel getRole() {
        return (RoleUserModel) requireArguments().getSerializable("role");
    }

    public Child getChild() {
        return (Child) requireArguments().getSerializable("child");
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        topbar = new MenuTopbar(context);
        view.addView(topbar);
        // setupTopbar returns without doing anything while topbar is null, so the top bar must be
        // created before this call.
        setupTopbar(getChild().name, true, true);
        // The accept button only calls save; save decides whether the form closes.
        topbar.registerRightButton(this::save, MenuTopbar.MenuButtonType.ACCEPT);
        RoleUserLoginCredentialsModel login = getRole().getLoginCredentials();
        username = new EditText(context);
        username.setHint(R.string.login_hint_username);
        username.setText(login.getUsername());
        view.addView(username);
        password = new EditText(context);
        password.setHint(R.string.login_hint_password);
        // Combining the text class with the password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText(login.getPassword());
        view.addView(password);
        return view;
    }

    /** Sends the role user with the typed credentials when both are filled; a successful save closes the form. */
    private void save() {
        CredentialsModel credentials = new CredentialsModel(username.getText().toString(), password.getText().toString());
        if (!credentials.isRequiredfulfilled()) {
            // Resets the accept button's progress state before the alert, so the user can correct
            // the fields and press accept again.
            topbar.setProgressVisibleOnlyAccept(false);
            AlertManager.showGenericFormPleaseCompleteAllRequiredFields(context);
            return;
        }
        RoleUserModel role = getRole();
        // The role object from getRole is changed in place, and that changed object is what gets
        // sent.
        role.setLoginCredentials(new RoleUserLoginCredentialsModel(credentials.getUsername(), credentials.getPassword()));
        // The view model is scoped to this fragment; init runs on each save, before saveRoleUser.
        UserAccessViewModel viewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        viewModel.init();
        // Observed with the view's lifecycle, so results stop arriving once the form's view is
        // destroyed. Any status other than SUCCESS or ERROR is ignored.
        viewModel.saveRoleUser(role).observe(getViewLifecycleOwner(), resource -> {
            if (resource.getStatus() == RepoRequestStatusType.SUCCESS) {
                activityCallback.removeLastFragment();
            } else if (resource.getStatus() == RepoRequestStatusType.ERROR) {
                topbar.setProgressVisibleOnlyAccept(false);
                // A 401 or 403 shows the no-access message; any other code shows a generic error
                // with the code.
                UserAccessErrorHelper.handleErrorMessages(resource.getStatusCode(), context);
            }
        });
    }

    /**
     * There is nothing to refresh on resume; the fields are filled only when the view is built.
     */
    @Override
    public void normalResume() {
    }
}
