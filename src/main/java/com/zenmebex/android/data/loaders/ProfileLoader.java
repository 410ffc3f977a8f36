/*
 * Loads a single profile row for a gathering and builds its field views into a container.
 * onCreateLoader lets the subclass fill the group map and the leading projection columns, then
 * appends each field descriptor's column. onLoadFinished hides and empties every group, asks each
 * descriptor to add its view bound to the first row or to null, and then reveals only the groups
 * that received children, along with their themed section headers. Subclasses supply the URI, the
 * extra columns, the groups and the header colours.
 */
package com.zenmebex.android.data.loaders;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public abstract class ProfileLoader implements LoaderManager.LoaderCallbacks<Cursor> {

  final long gatheringId;
  private final Activity activity;
  private final List<? extends FieldDescriptor> fieldDescriptors;
  abstract void customizeProjection(List<String> projection);
  abstract Uri contentUri(long gatheringId);
  private ViewGroup container;
  /**
   * Null until the first load finishes; after that, true when the cursor had a row.
   */
  private Boolean profileFound;

  /**
   * Cleared and refilled on each onCreateLoader. Keys are group view ids and values are optional
   * section header ids.
   */
  private final SparseArray<Integer> fieldGroups = new SparseArray<>();

  public ProfileLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
    this.activity = activity;
    this.container = container;
    this.fieldDescriptors = fieldDescriptors;
    this.gatheringId = gatheringId;
  }

  /**
   * Called before the projection is built. Each key must be a ViewGroup id inside the container,
   * and each value must be null or a TextView header id there, because onLoadFinished looks them
   * up and uses them as those types.
   */
  abstract void populateFieldGroups(SparseArray<Integer> fieldGroups);

  @Override
  @NonNull
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    fieldGroups.clear();
    populateFieldGroups(fieldGroups);

    List<String> fields = new ArrayList<>();
    // Subclass columns come first, ahead of the descriptor columns.
    customizeProjection(fields);

    for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
      fields.add(fieldDescriptor.getColumnName());
    }

    return new CursorLoader(
        activity,
        contentUri(gatheringId),
        fields.toArray(new String[] {}),
        null, null, null);
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Reset pass: every reload starts from hidden, empty groups, so views from a previous cursor
    // do not accumulate.
    for (int i = 0; i < fieldGroups.size(); i++) {
      ViewGroup viewGroup = this.container.findViewById(fieldGroups.keyAt(i));
      viewGroup.setVisibility(View.GONE);
      viewGroup.removeAllViews();
      if (fieldGroups.valueAt(i) != null) {
        this.container.findViewById(fieldGroups.valueAt(i)).setVisibility(View.GONE);
      }

    }

    // When there is no row, each descriptor is still called, with null in place of a row helper.
    if (cursor.moveToFirst()) {
      profileFound = true;
      CursorHelper row = new CursorHelper(cursor);
      for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
        fieldDescriptor.addAndBindView(
            this.activity, this.activity.getGatheringDesign(), this.container, row, false);
      }
    } else {
      profileFound = false;
      for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
        fieldDescriptor.addAndBindView(
            this.activity, this.activity.getGatheringDesign(), this.container, null, false);
      }
    }

    for (int i = 0; i < fieldGroups.size(); i++) {
      ViewGroup viewGroup = this.container.findViewById(fieldGroups.keyAt(i));
      // A group stays hidden, header included, unless a descriptor added at least one child to it.
      if (viewGroup.getChildCount() > 0) {
        viewGroup.setVisibility(View.VISIBLE);
        if (fieldGroups.valueAt(i) != null) {
          TextView sectionHeader = this.container.findViewById(fieldGroups.valueAt(i));
          sectionHeader.setVisibility(View.VISIBLE);
          themeSectionHeader(sectionHeader);
        }
      }
    }
  }

  private void themeSectionHeader(TextView sectionHeader) {
    ColorMap colorMap = this.activity.getGatheringDesign().getColors();
    if (sectionHeaderBackgroundColor() != null) {
      int backgroundColor = colorMap.getColor(sectionHeaderBackgroundColor());
      // The background is derived from the configured colour through offsetColor with amount 0.1
      // and a lightness flag, then given alpha 190 of 255, about 75% opacity.
      int newBackgroundColor = UI.offsetColor(backgroundColor, .1f, UI.isLightColor(backgroundColor));
      newBackgroundColor = UI.setColorAlpha(newBackgroundColor, 190);
      sectionHeader.setBackgroundColor(newBackgroundColor);
    }
    sectionHeader.setTextColor(colorMap.getColor(sectionHeaderTextColor()));
  }

  abstract @NonNull ColorMap.TextColor sectionHeaderTextColor();
  abstract @Nullable ColorMap.TextColor sectionHeaderBackgroundColor();

  @Override
  public void onLoaderReset(@NonNull Loader<Cursor> loader) {

  }

  public Boolean hasProfile() {
    return profileFound;
  }

}
