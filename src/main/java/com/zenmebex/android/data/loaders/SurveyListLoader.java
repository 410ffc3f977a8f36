/*
 * Lists surveys from a content URI and adds a computed answered column that marks whether a
 * matching response exists; a checkmark is drawn beside the names of answered surveys. The
 * answered subquery is scoped to an event, a meeting, or responses with neither, depending on
 * which ids are positive. Clicking a survey opens the survey screen with its id and the given
 * event and meeting ids.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.SurveyActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurveyListLoader extends SimpleCursorAdapterLoader {

  final Gathering gathering;
  final long meetingId;
  final long eventId;
  final ColorMap colorMap;
  public static final String[] SURVEYS_PROJECTION = {
    BaseColumns._ID,
    "name"
  };

  public SurveyListLoader(Context context, Gathering gathering, Uri contentUri) {
    super(context, R.layout.survey_list_item, contentUri);
    colorMap = gathering.getDesign().getColors();
    this.gathering = gathering;
    // This constructor leaves both ids at zero, so the answered column checks only responses that
    // have no event and no meeting.
    this.meetingId = 0;
    this.eventId = 0;
  }

  public SurveyListLoader(Context context, Gathering gathering, Uri contentUri, long eventId, long meetingId) {
    super(context, R.layout.survey_list_item, contentUri);
    colorMap = gathering.getDesign().getColors();
    this.gathering = gathering;
    this.meetingId = meetingId;
    this.eventId = eventId;
  }

  /**
   * Only the name column maps to a view; answered has no view id and is read by position in the
   * binder.
   */
  static public final String[] SURVEY_DISPLAY_COLUMNS = {"name", "answered"};
  static public final int[] SURVEY_VIEW_IDS = {R.id.survey_name};

  static public final Map<Integer, ColorMap.TextColor> SURVEY_LIST_TEXT_COLORS = new HashMap<>();
  static {
    SURVEY_LIST_TEXT_COLORS.put(R.id.survey_name, ColorMap.TextColor.PRIMARY);
  }

  @Override
  protected SimpleCursorAdapter createAdapter(Context context, int layout) {
    return new StaticHeaderListView.SimpleCursorAdapter(
          context, R.layout.survey_list_item, null, SURVEY_DISPLAY_COLUMNS, SURVEY_VIEW_IDS, 0) {
      @Override public void bindView(View view, Context context, Cursor cursor) {
        UI.setTextColors(gathering.getDesign().getColors(), view, SURVEY_LIST_TEXT_COLORS);
        super.bindView(view, context, cursor);
      }
    };
  }

  @Override
  protected void prepareQuery(Bundle args, List<String> columns, List<String> where, List<String> whereArgs, List<String> sort) {
    columns.addAll(Arrays.asList(SURVEYS_PROJECTION));
    String defaultSurveySelection = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id IS NULL AND sr.meeting_id IS NULL) AS answered";
    // Each subquery yields 1 when a response exists and null otherwise, so answered is 1 or null.
    String meetingSurveySelection = String.format(Locale.US, "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.meeting_id = %d) AS answered", meetingId);
    String columnString;
    if (meetingId > 0) {
      columnString = meetingSurveySelection;
    } else {
      columnString = defaultSurveySelection;
    }

    String eventSurveySelection = String.format(Locale.US, "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id = %d) AS answered", eventId);
    // The event id takes precedence: when both ids are positive, the event subquery replaces the
    // meeting one, e.g. eventId 5 and meetingId 3 filter on sr.event_id = 5.
    if (eventId > 0) {
      columnString = eventSurveySelection;
    }
    // Appended after _id and name, so answered sits at column index 2, which the binder reads
    // directly.
    columns.add(columnString);
  }

  @Override
  protected SimpleCursorAdapter.ViewBinder createViewBinder() {
    return new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String text = cursor.getString(columnIndex);

        // Other views, or a null name, return false for default binding; an empty string is still
        // shown.
        if (view instanceof TextView && setViewVisibility(view, text)) {
          TextView textView = (TextView) view;
          textView.setText(text);
          int hasResponse = cursor.getInt(2);
          if (hasResponse > 0) {
            // The drawable is mutated so that tinting this copy leaves the shared checkmark
            // untouched, and its bounds are set because setCompoundDrawables needs explicit
            // bounds.
            Drawable checkmark = context.getResources().getDrawable(R.drawable.icon_checkmark, null).mutate();
            checkmark.setBounds(0, 0, 65, 65);
            UI.setIconColor(colorMap, checkmark, ColorMap.TextColor.ACTION);
            textView.setCompoundDrawables(null, null, checkmark, null);
          } else {
            // Clears the icon so that a recycled row for an unanswered survey drops a checkmark
            // left over from an earlier bind.
            textView.setCompoundDrawables(null, null, null, null);
          }
        } else {
          return false;
        }
        return true;
      }

      private Boolean setViewVisibility(View view, String text) {
        if (text != null) {
          view.setVisibility(View.VISIBLE);
          return true;
        } else {
          view.setVisibility(View.GONE);
          return false;
        }
      }
    };
  }

  /**
   * Sends the ids passed in here, not the loader's fields; zeros are sent as they are.
   */
  public void onSurveyClicked(long id, long eventId, long meetingId) {
    Intent intent = new Intent(context, SurveyActivity.class);
    intent.putExtra("survey_id", id);
    intent.putExtra("meeting_id", meetingId);
    intent.putExtra("event_id", eventId);
    context.startActivity(intent);
  }

}
