/*
 * Drives a list of info items from a content URI. It requests the id, name and icon columns,
 * optionally filtered to one feature, and binds each row into the info list item layout. The
 * adapter tints the name with the gathering's primary text colour before the binder fills in
 * values, and the binder hides the name or icon view when that value is empty. Clicking an item
 * opens the info screen with its id and, when a feature is set, the feature id.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.InfoActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.List;

public class InfoListLoader extends SimpleCursorAdapterLoader {
  static public final String[] PROJECTION = {
    BaseColumns._ID,
    "name",
    "icon_image_url",
  };
  public static final String[] DISPLAY_COLUMNS = {"name", "icon_image_url"};
  /**
   * Parallel to DISPLAY_COLUMNS: the name goes to the name text view and the icon URL to the icon
   * image.
   */
  public static final int[] VIEW_IDS = {R.id.info_name, R.id.info_icon};

  Gathering gathering;

  /**
   * A value of zero or below means no feature filter in the query and no feature id on the click
   * intent.
   */
  long featureId;

  public InfoListLoader(Context context, Gathering gathering, Uri contentUri, long featureId) {
    super(context, R.layout.info_list_item, contentUri);
    this.gathering = gathering;
    this.featureId = featureId;
  }

  @Override
  protected SimpleCursorAdapter createAdapter(Context context, int layout) {
    return new StaticHeaderListView.SimpleCursorAdapter(
      context,
      R.layout.info_list_item,
      null,
      DISPLAY_COLUMNS,
      VIEW_IDS
    ) {
      @Override public void bindView(View view, Context context, Cursor cursor) {
        TextView name = view.findViewById(R.id.info_name);
        // The colour is set on every bind, so recycled rows also get the current design colour.
        name.setTextColor(gathering.getDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));
        super.bindView(view, context, cursor);
      }
    };
  }

  @Override
  protected SimpleCursorAdapter.ViewBinder createViewBinder() {
    return new SimpleCursorAdapter.ViewBinder() {
      @Override public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String text = cursor.getString(columnIndex);
        // Other views, or a null or empty value, return false so the adapter's default binding
        // runs; by then an empty view has already been hidden.
        if (view.getId() == R.id.info_name && setViewVisibility(view, text)) {
          ((TextView) view).setText(text);
        } else if (view.getId() == R.id.info_icon && setViewVisibility(view, text)) {
          ((WebImageView) view).setImageURL(text);
        } else {
          return false;
        }
        return true;
      }

      // Hides the view for null or empty text and shows it otherwise, so a recycled row that gains
      // a value becomes visible again.
      private Boolean setViewVisibility(View view, String text) {
        if (text == null || text.isEmpty()) {
          view.setVisibility(View.GONE);
          return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
      }
    };
  }

  @Override protected void prepareQuery(Bundle args, List<String> columns, List<String> where, List<String> whereArgs, List<String> sort) {
    columns.addAll(Arrays.asList(PROJECTION));

    if (featureId > 0) {
      where.add("feature_id = ?");
      whereArgs.add(String.valueOf(featureId));
    }
  }

  public void onInfoClicked(long id) {
    Intent intent = new Intent(context, InfoActivity.class);
    intent.putExtra("info_id", id);
    if (featureId > 0) {
      intent.putExtra("feature_id", featureId);
    }
    context.startActivity(intent);
  }

}
