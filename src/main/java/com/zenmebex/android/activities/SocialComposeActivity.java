package com.zenmebex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.SocialMediaUpload;
import com.zenmebex.android.data.providers.FileProvider;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Composes a post for the social feature of the "feature_id" extra: a text and an image or video,
 * picked on the device or taken with the camera, uploaded to S3 and then posted with its URLs.
 */
public class SocialComposeActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PICK_VIDEO = 2;
    private static final int REQUEST_CAPTURE_IMAGE = 3;

    private EditText textField;
    private ImageView thumbnailView;
    private Button sendButton;
    private Uri captureUri;
    private SocialMediaUpload.MediaComposition composition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_compose);
        textField = findViewById(R.id.compose_text);
        thumbnailView = findViewById(R.id.compose_thumbnail);
        sendButton = findViewById(R.id.compose_send);

        findViewById(R.id.compose_pick_image).setOnClickListener(v -> pick("image/*", REQUEST_PICK_IMAGE));
        findViewById(R.id.compose_pick_video).setOnClickListener(v -> pick("video/*", REQUEST_PICK_VIDEO));
        findViewById(R.id.compose_take_photo).setOnClickListener(v -> capture());
        sendButton.setOnClickListener(v -> {
            sendButton.setEnabled(false);
            new SocialMediaUpload.SocialMediaUploadTask(this, composition).execute();
        });
    }

    private void pick(String type, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode);
    }

    private void capture() {
        try {
            // The camera app writes the photo into an empty file the provider serves.
            captureUri = FileProvider.getUriForImageFile(this);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE_IMAGE);
        } catch (IOException e) {
            Log.printStackTrace(e);
            Toast.makeText(this, R.string.compose_media_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        SocialMediaUpload.MediaComposition picked = null;
        try {
            if (requestCode == REQUEST_CAPTURE_IMAGE) {
                picked = new SocialMediaUpload.ImageComposition(Uri.fromFile(FileProvider.getImageFileForUri(captureUri)));
            } else {
                Uri uri = data.getData();
                // A plain file is moved to Pictures, where the provider serves it.
                if ("file".equals(uri.getScheme())) uri = FileProvider.moveFileToPictures(this, uri);
                picked = requestCode == REQUEST_PICK_VIDEO ?
                        SocialMediaUpload.VideoComposition.create(this, uri) : new SocialMediaUpload.ImageComposition(uri);
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
        if (picked == null) {
            Toast.makeText(this, R.string.compose_media_failed, Toast.LENGTH_LONG).show();
            return;
        }
        composition = picked;
        thumbnailView.setImageBitmap(composition.getThumbnail(this));
        sendButton.setEnabled(true);
    }

    /**
     * Called by SocialMediaUploadTask: on success the post goes to the API in the background and
     * the screen closes; otherwise nothing is posted and the visitor may send again.
     */
    public void uploadCompleted(Integer result, SocialMediaUpload.MediaComposition composition) {
        if (!Integer.valueOf(SocialMediaUpload.SocialMediaUploadTask.UPLOAD_SUCCEEDED).equals(result)) {
            Toast.makeText(this, R.string.compose_upload_failed, Toast.LENGTH_LONG).show();
            sendButton.setEnabled(true);
            return;
        }
        Map<String, Object> post = new HashMap<>();
        post.put("feature_id", getIntent().getLongExtra("feature_id", 0));
        post.put("kind", composition instanceof SocialMediaUpload.VideoComposition ? "video" : "photo");
        post.put("text", textField.getText().toString());
        post.put("media", composition.mediaUrl);
        Endpoint endpoint = getGDApplication().getActiveGathering().getEndpoint();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                endpoint.post(URI.create("social_objects"), GsonRequestBody.createFromObject(post)).close();
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        });
        finish();
    }
}
