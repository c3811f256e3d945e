package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

/**
 * The access of one role user, here a child's own login: the child's name and the login's
 * username, or that the child has no access.
 */
public class RoleAccessFormFragment extends BaseAccessManagementFragment {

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
        setupTopbar(getChild().name, true, false);
        TextView access = new TextView(context);
        access.setPadding(32, 32, 32, 32);
        RoleUserModel role = getRole();
        access.setText(role.hasAccess() ? role.getLoginCredentials().getUsername()
                : getString(R.string.more_menu_child_access_management_no_access));
        view.addView(access);
        return view;
    }

    @Override
    public void normalResume() {
    }
}
