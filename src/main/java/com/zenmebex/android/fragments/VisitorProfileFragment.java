/*
 * The visitor's profile screen, built on ProfileFragment from two field descriptors: the login
 * shown as text under the account group, and the profile feature's custom fields under the details
 * group. The profile loader is started only for a signed-in visitor, so a guest gets just the
 * layout.
 */
package com.zenmebex.android.fragments;

import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.loaders.VisitorProfileLoader;
import com.zenmebex.android.descriptors.CustomFieldsDescriptor;
import com.zenmebex.android.descriptors.TextFieldDescriptor;

import java.util.Arrays;

/**
 * The visitor's profile: the login e-mail and the profile feature's custom fields, read-only.
 */
public class VisitorProfileFragment extends ProfileFragment {

    @Override
    void initializeProfileLoader() {
        // Only a signed-in visitor has a row to show.
        if (getGDApplication().isAuthenticated()) {
            // The fragment's root view must be a ViewGroup, since the loader takes it as the
            // container whose groups the descriptors fill.
            VisitorProfileLoader loader = new VisitorProfileLoader((Activity) getActivity(), (ViewGroup) getView(),
                    fieldDescriptors, getGDApplication().getActiveGathering().getId());
            // Id 0 is the only loader this fragment starts.
            getLoaderManager().initLoader(0, null, loader);
        }
    }

    @Override
    void setupFieldDescriptors() {
        // The "profile" feature must be configured; its custom fields decide which values the
        // details group shows.
        BasicFeature profile = getGDApplication().getActiveGathering().getConfiguration().getFeatures().get("profile");
        // The order of the list follows the layout: the account group first, then the details
        // group.
        fieldDescriptors = Arrays.asList(
                new TextFieldDescriptor("login", R.id.profile_account_group, R.string.profile_email),
                new CustomFieldsDescriptor("custom_fields", R.id.profile_details_group, profile.getCustomFields()));
    }

    @Override
    int getLayout() {
        return R.layout.profile_fragment;
    }
}
