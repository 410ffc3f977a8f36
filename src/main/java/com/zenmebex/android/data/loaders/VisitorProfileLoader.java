/*
 * A ProfileLoader for the identified visitor. It reads the gathering's visitor table, the one the
 * identification screen fills, and adds no columns beyond those of the field descriptors. It lays
 * the fields out in an account group and a details group, each with its header view. Section
 * headers use the design's primary text colour on a secondary-colour background.
 */
package com.zenmebex.android.data.loaders;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.VisitorProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;

import java.util.List;

/**
 * Loads the identified visitor's row into the profile's account and details groups.
 */
public class VisitorProfileLoader extends ProfileLoader {

  public VisitorProfileLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
    super(activity, container, fieldDescriptors, gatheringId);
  }

  @Override
  void customizeProjection(List<String> projection) {
    // The descriptors' columns are all the profile reads.
  }

  @Override
  Uri contentUri(long gatheringId) {
    return VisitorProvider.getContentUri(gatheringId);
  }

  @Override
  void populateFieldGroups(SparseArray<Integer> fieldGroups) {
    // Each entry pairs a group container's view id with the id of its header view.
    fieldGroups.put(R.id.profile_account_group, R.id.profile_account_header);
    fieldGroups.put(R.id.profile_details_group, R.id.profile_details_header);
  }

  @Override
  @NonNull ColorMap.TextColor sectionHeaderTextColor() {
    return ColorMap.TextColor.PRIMARY;
  }

  @Override
  @Nullable ColorMap.TextColor sectionHeaderBackgroundColor() {
    return ColorMap.TextColor.SECONDARY;
  }
}
