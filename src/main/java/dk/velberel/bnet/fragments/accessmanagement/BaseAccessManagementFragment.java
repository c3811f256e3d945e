package dk.velberel.bnet.fragments.accessmanagement;

import androidx.annotation.NonNull;
import androidx.lifecycle.viewmodel.CreationExtras;

import b.g.c_2;

import dk.velberel.bnet.fragments.BaseFragment;

/**
 * This is the shared base for access-management fragments; subclasses inherit this creation-extras
 * override.
 */
public abstract class BaseAccessManagementFragment extends BaseFragment {

    @Override
    public @NonNull
    CreationExtras getDefaultViewModelCreationExtras() {
        return c_2.a(this);
    }
}
