package dk.velberel.bnet.fragments.accessmanagement;

import dk.velberel.bnet.fragments.BaseFragment;

/**
 * This is the shared base for access-management fragments.
 */
public abstract class BaseAccessManagementFragment extends BaseFragment {
}
