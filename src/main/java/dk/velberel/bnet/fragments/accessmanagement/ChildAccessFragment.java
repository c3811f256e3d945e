/*
 * Lists the profile's children, each marked as having or lacking access, and opens an access form
 * for a tapped child. getRealView builds the top bar and list, creates both observers, then
 * obtains the view model and observes the existing role users for the profile. When that data
 * succeeds, each child is matched against the role users by id to build the rows. Tapping a row
 * stores the selected child in the view model and observes that child's created role users. On
 * success, the form fragment is opened with the matching role, or with a blank one.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.models.UserDescriptionModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildAccessFragment extends BaseAccessManagementFragment implements OnUserItemClickListener {
    private View mMainView;
    private RecyclerView mRecycleView;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mExistingRoleUserObserver;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;
    private UserAccessViewModel mUserAccessViewModel;


    private void init() {
    }

    /**
     * Static constructor to fetch a new instance of the fragment.
     *
     * @return fragment instance
     */
    public static ChildAccessFragment newInstance() {
        ChildAccessFragment fragment = new ChildAccessFragment();
        fragment.init();
        return fragment;
    }

    @Override
    public void normalResume() {

    }

    /**
     * Returns the role whose object id equals the selected child's id, flagged as having access;
     * e.g. with the selected child id 7 and roles with object ids 3 and 7, the second is returned
     * with hasAccess set. A null list or no match yields a blank Child role for that id, dated
     * now, with unknown gender and empty credentials.
     */
    private RoleUserModel getSelectedChildRole(List<RoleUserModel> objectModelList) {
        if (objectModelList != null) {
            for (RoleUserModel model : objectModelList) {
                if (model.getObjectId() == mUserAccessViewModel.getSelectedChild().id) {
                    model.setHasAccess(true);
                    return model;
                }
            }
        }

        return new RoleUserModel(
                mUserAccessViewModel.getSelectedChild().id,
                "", "", "",
                "", "", new Date(),
                Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("", ""));
    }

    /**
     * Both observers first hide the progress indicator and show it again only for LOADING, so
     * after ERROR or SUCCESS it stays hidden. A null resource only hides it.
     */
    private void initObservers() {
        mChildCreatedUserRoleObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // getSelectedChildRole reads the child stored by onUserItemClick,
                            // which is set before this observer is registered.
                            RoleAccessFormFragment fragment = RoleAccessFormFragment.newInstance(getSelectedChildRole(listRequestResponseResource.getData()), mUserAccessViewModel.getSelectedChild(), RoleAccessManagementType.CHILD_ACCESS);
                            activityCallback.switchFragment(fragment);
                            break;
                    }
                }
            }
        };

        mExistingRoleUserObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // Rows come from the profile's own child list, with the fetched role
                            // users used only to decide each row's access text.
                            initAdapter(getChildRoleList(Profile.getInstance().childList, listRequestResponseResource.getData()));
                            break;
                    }
                }
            }
        };
    }

    /**
     * There is one output row per child, in list order.
     */
    private List<UserObjectModel> getChildRoleList(List<Child> children, List<RoleUserModel> roleUserModels) {
        return parseToUserModel(children, roleUserModels);
    }

    /**
     * Each child first gets the no-access description, which any role user with the same object id
     * replaces. For children with ids 1 and 2 and role users with object id 2, child 1 shows no
     * access and child 2 shows has access. A second matching role user just sets the same text
     * again.
     */
    private List<UserObjectModel> parseToUserModel(List<Child> children, List<RoleUserModel> existingObject) {
        List<UserObjectModel> userObjectModelList = new ArrayList<>();
        for (Child child : children) {
            UserObjectModel userObject = new UserObjectModel<>(child.id, child.name, child.profileImageUrl);
            userObject.setProfileImageUrl(child.getProfileImageUrl());
            userObjectModelList.add(userObject);
            userObject.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_no_access), R.color.grayed_out_text));
            for (RoleUserModel roleUserModel : existingObject) {
                if (child.id == roleUserModel.getObjectId()) {
                    userObject.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_has_access), R.color.grayed_out_text));
                }
            }
        }
        return userObjectModelList;
    }

    private void initTopbar() {
        MenuTopbar topbar = mMainView.findViewById(R.id.topbar_fragment_user_management);
        topbar.setTitle(getString(R.string.more_menu_child_access_management));
    }

    private void initViews() {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(layoutManager);
    }

    /**
     * A new adapter is built and set on each successful load, replacing the previous rows.
     */
    private void initAdapter(List<UserObjectModel> userObjectModelList) {
        GenericAdapter adapter = new GenericAdapter<UserObjectModel>(context, userObjectModelList) {
            private void onModelClick(UserObjectModel userObject, View view) {
                onUserItemClick(userObject);
            }

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType) {
                View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item, parent, false);
                return new UserItemHolder(childView);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, UserObjectModel model, int position) {
                UserItemHolder userItemHolder = (UserItemHolder) holder;
                userItemHolder.getDisplayName().setText(model.getName());
                // Row clicks go through onModelClick to onUserItemClick, so tapping a row starts
                // loading that child's role users.
                userItemHolder.getMainView().setOnClickListener(view -> onModelClick(model, view));
                // Initials are derived from the display name and set alongside the image URL
                // loaded through the shared Volley image loader.
                userItemHolder.getProfilePicture().setInitials(GeneralUtils.getInitials(model.getName()));
                userItemHolder.getProfilePicture().setImageUrl(model.getProfileImageUrl(), VolleySingleton.getInstance().getImageLoader());
                userItemHolder.getDescription().setText(model.getDescription().getDescriptionText());
                // The color comes from the row's description resource, which is the grayed-out
                // text color for both access states.
                userItemHolder.getDescription().setTextColor(context.getResources().getColor(model.getDescription().getColorResource()));
            }
        };
        mRecycleView.setAdapter(adapter);
    }


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_user_management, container, false);

        initTopbar();
        initViews();
        // Observers must exist before initViewModels, which registers mExistingRoleUserObserver;
        // in the other order a null observer would be passed to observe.
        initObservers();
        initViewModels();

        return mMainView;
    }

    private void initViewModels() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the selected
        // child kept in it is shared by the click handler and the observers.
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();

        // Observing with the view lifecycle owner stops updates once the fragment's view is
        // destroyed.
        mUserAccessViewModel.getExistingRoleUsers(Profile.getInstance().id).observe(getViewLifecycleOwner(), mExistingRoleUserObserver);
    }

    @Override
    public void onUserItemClick(UserObjectModel userObject) {
        // The selected child is stored before observing, because the success path of
        // mChildCreatedUserRoleObserver reads it to find the matching role and to open the form.
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(userObject.getUserObjectId()));
        mUserAccessViewModel.getChildCreatedUserRoles(userObject.getUserObjectId()).observe(getViewLifecycleOwner(), mChildCreatedUserRoleObserver);
    }
}
