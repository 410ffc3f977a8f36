/*
 * Runs a comment entry bar inside the given view for one resource, named by resourceName and
 * resourceId. It themes the text box and send button from the active gathering's colors and posts
 * the entered text. Tapping send with a blank entry just focuses the keyboard. Unauthenticated
 * users are sent to visitor identification; otherwise SubmitTask runs. SubmitTask shows a blocking
 * progress dialog, posts the text to the resource's comments URI off the main thread, then
 * dismisses the dialog, clears the field on success and shows a toast with the result.
 */
package com.zenmebex.android.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.net.URI;

import okhttp3.Response;

public class NewCommentForm {
    View view;
    Activity activity;
    Gathering gathering;
    String resourceName;
    Long resourceId;
    /**
     * Shared with SubmitTask, which creates it in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog;
    EditText textView;

    public NewCommentForm(Activity activity, View view, String resourceName, Long resourceId) {
        this.view = view;
        this.activity = activity;
        this.gathering = activity.getGDApplication().getActiveGathering();
        this.resourceId = resourceId;
        this.resourceName = resourceName;

        this.textView = view.findViewById(R.id.comment_text);

        Button buttonView = view.findViewById(R.id.send_button);

        int bgColor = this.gathering.getDesign().getColors().getColor("bg");
        // The form background and the hint color both derive from the design's bg color, offset by
        // 0.05 and 0.4 respectively.
        view.setBackgroundColor(UI.offsetColor(bgColor, 0.05f, UI.isLightColor(bgColor)));

        int textColor = UI.offsetColor(bgColor, 0.4f, UI.isLightColor(bgColor));

        textView.setHintTextColor(textColor);

        int primaryTextColor = this.gathering.getDesign().getColors().getColor(ColorMap.TextColor.PRIMARY);
        textView.setTextColor(primaryTextColor);

        int actionColor = this.gathering.getDesign().getColors().getColor(ColorMap.TextColor.ACTION);
        buttonView.setBackgroundColor(Color.TRANSPARENT);
        buttonView.setTextColor(actionColor);

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textView.getText().toString();

                // Only an empty string or a single space counts as blank. Any other text,
                // including several spaces, is submitted.
                if (text.equals("") || text.equals(" ") ) {
                    UI.activateKeyboardOnEditText(textView);
                } else {
                    if (activity.getGDApplication().isAuthenticated()) {
                        // A new task is created for each tap, since an AsyncTask instance can run
                        // only once.
                        new SubmitTask(resourceName, resourceId).execute(new CommentParams(text));
                    } else {
                        Intent intent = new Intent(activity, VisitorIdentificationActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    public void resetCommentField() {
        if (activity != null && this.textView != null) {
            // Hides the soft keyboard before clearing the text.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

            textView.setText("");
        }
    }

    /**
     * Holds the comment text given to SubmitTask, which passes it to
     * GsonRequestBody.createFromObject as the request body.
     */
    public static class CommentParams {
        String text;

        CommentParams(String text) {
            this.text = text;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SubmitTask extends AsyncTask<CommentParams, Void, Integer> {
        String resourceName;
        Long resourceId;

        public SubmitTask(String resourceName, Long resourceId) {
            this.resourceName = resourceName;
            this.resourceId = resourceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An indeterminate, non-cancelable dialog, so the user cannot dismiss it while the
            // request runs.
            progressDialog = ProgressDialog.show(activity,
                    null,
                    activity.getResources().getString(R.string.saving) + "...",
                    true,
                    false
            );
        }

        @Override
        protected Integer doInBackground(CommentParams... params) {
            Response response = null;
            // Stays 0 when the request throws IOException, and onPostExecute treats 0 as an error.
            Integer statusCode = 0;

            try {

                // Appends a "comments" path segment to the resource URI: a resource at
                // base/items/7 posts to base/items/7/comments.
                Uri uri = Uri.parse(gathering
                        .getConfiguration()
                        .getResourceUri(
                                resourceName,
                                resourceId
                        )
                        .toString()
                )
                .buildUpon()
                .appendEncodedPath(Uri.encode("comments"))
                .build();

                response = gathering.getEndpoint().post(
                        URI.create(uri.toString()),
                        GsonRequestBody.createFromObject(params[0])
                );

                statusCode = response.code();

            } catch (IOException e) {
                    Log.printStackTrace(e);
            } finally {
                if (response != null) {
                    // The body is closed in finally so the response is released whether or not a
                    // status was read.
                    response.body().close();
                }
            }

            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            String toastMessage = "";

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // 200 means the comment was accepted for moderation and 201 that it was saved. Only
            // these two codes clear the field; every other code, including 0, shows the error
            // message.
            switch(statusCode) {
                case 200:
                    resetCommentField();
                    toastMessage = activity.getResources().getString(R.string.moderated_comments_message);
                    break;
                case 201:
                    resetCommentField();
                    toastMessage = activity.getResources().getString(R.string.comment_saved);
                    break;
                default:
                    toastMessage = activity.getResources().getString(R.string.comment_submission_error);
                    break;
            }

            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
        }
    }
}
