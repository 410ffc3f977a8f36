/*
 * Uploads a picked image or video, identified by a content URI, to an S3 bucket. A
 * MediaComposition subclass turns the URI into a bitmap: the photo itself, or a frame pulled from
 * the video. SocialMediaUploadTask compresses that bitmap to JPEG and uploads it in the
 * background, and for videos it also streams the original file. It then stores the resulting URLs
 * in the composition's MediaUrl and reports a result code to the owning activity. The task writes
 * imageContentLength before reading it back in uploadImage. uploadVideo reads videoContentLength,
 * which only VideoComposition.create fills in.
 */
package com.zenmebex.android.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.media.ExifInterface;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.SocialComposeActivity;
import com.zenmebex.android.data.configuration.MediaUpload;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class SocialMediaUpload {
    /**
     * Holds the source URI plus per-upload state that SocialMediaUploadTask writes and reads: the
     * lazily fixed file name, the byte lengths, and the resulting URLs.
     */
    public static abstract class MediaComposition {
        static final int IMAGE_TYPE = 1;
        static final int VIDEO_TYPE = 2;
        Uri uri;
        String fileName;
        public MediaUrl mediaUrl;
        /**
         * Set by the upload task from the compressed JPEG length just before uploadImage copies it
         * into the object metadata.
         */
        long imageContentLength;
        /**
         * Filled only by VideoComposition.loadVideoProperties from the provider's SIZE column; it
         * stays 0 for image compositions.
         */
        long videoContentLength;
        int mediaType;

        public MediaComposition(Uri uri) {
            this.uri = uri;
        }

        /**
         * The UUID is drawn on the first call and then reused, so one composition's image and
         * video keys share a base, e.g. "<uuid>.jpg" and "<uuid>.mp4".
         */
        private String getFilename() {
            if (fileName == null) fileName = UUID.randomUUID().toString();
            return fileName;
        }

        public String getImageFilename() {
            return getFilename() + ".jpg";
        }

        public String getVideoFilename() {
            return getFilename() + ".mp4";
        }

        public abstract Bitmap getThumbnail(Context context);

        public abstract Bitmap getImage(Context context);

        public String getImageMimeType() {
            return "image/jpeg";
        }

        public String getVideoMimeType() {
            return "video/mp4";
        }
        public long getImageContentLength() {
            return imageContentLength;
        }
        public long getVideoContentLength() {
            return videoContentLength;
        }

        /**
         * Quality 40 of 100; the length of the returned array becomes the image content length
         * sent to S3.
         */
        public byte[] getCompressedImageBytes(Bitmap image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            return baos.toByteArray();
        }
    }

    public static class ImageComposition extends MediaComposition {
        public ImageComposition(Uri uri) {
            super(uri);
            mediaType = IMAGE_TYPE;
        }

        @Override
        public Bitmap getThumbnail(Context context) {
            // An embedded EXIF thumbnail is preferred because it needs no image decode; otherwise
            // the full file is decoded at reduced size.
            ExifInterface exif = getExifInterface(context);
            return exif != null && exif.hasThumbnail() ?
                    exif.getThumbnailBitmap() : generateThumbnail(context, exif);
        }

        @Override
        public Bitmap getImage(Context context) {
            ExifInterface exif = getExifInterface(context);
            // The EXIF orientation tag, 0 when absent or unreadable, is handed to UI.rotateBitmap
            // as the rotation.
            int rotation = exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            // A fresh stream is opened because getExifInterface closes the one it read from.
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                if (is != null) {
                    Bitmap bitmap = UI.decodeStream(is, null);
                    bitmap = UI.rotateBitmap(bitmap, rotation);
                    return bitmap;
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null when the resolver gives no stream or reading fails; callers then use
         * orientation 0 and no embedded thumbnail.
         */
        private ExifInterface getExifInterface(Context context) {
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                if (is != null) return new ExifInterface(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        private Bitmap generateThumbnail(Context context, ExifInterface exif) {
            int rotation = exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                if (is != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 8 decodes every eighth pixel in each dimension, so a
                    // 4000x3000 photo comes out at 500x375.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    bitmap = UI.rotateBitmap(bitmap, rotation);
                    return bitmap;
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                return null;
            } catch (IOException e) {
                e.printStackTrace();

                return null;
            }
        }
    }

    public static class VideoComposition extends MediaComposition {

        public VideoComposition(Uri uri) {
            super(uri);
            mediaType = VIDEO_TYPE;
        }

        /**
         * Returns null instead of throwing when the provider has no row for the URI, so callers
         * must check for null.
         */
        public static VideoComposition create(Context context, Uri uri) {
            try {
                VideoComposition vc = new VideoComposition(uri);
                vc.loadVideoProperties(context);
                return vc;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Bitmap getThumbnail(Context context) {

            return getUploadVideoKeyframe(context);
        }

        @Override
        public Bitmap getImage(Context context) {

            return getUploadVideoKeyframe(context);
        }

        /**
         * Both the thumbnail and the uploaded image of a video come from this single frame. The
         * retriever is released in the finally block even if setDataSource or frame extraction
         * throws.
         */
        private Bitmap getUploadVideoKeyframe(Context context) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                return retriever.getFrameAtTime();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void loadVideoProperties(Context context) throws FileNotFoundException {
            // Gather the properties of the video
            String[] proj = new String[] {OpenableColumns.SIZE, MediaStore.Video.VideoColumns.MIME_TYPE};

            // Only column 0, the size, is read. A null or empty cursor is reported as
            // FileNotFoundException, which create turns into a null result.
            try (Cursor cur = context.getContentResolver().query(uri, proj, null, null, null)) {
                if (cur != null && cur.moveToFirst()) {
                    // Get the video's file size.
                    videoContentLength = cur.getLong(0);
                } else {
                    throw new FileNotFoundException(uri.toString());
                }
            }
        }

    }

    /**
     * Maps "image_url" and "video_url" to the uploaded object URLs. An entry keeps the null from
     * the constructor when that media type was not uploaded.
     */
    public static class MediaUrl extends HashMap<String, String> {
        MediaUrl(String imageUrl, String videoUrl) {
            setImageUrl(imageUrl);
            setVideoUrl(videoUrl);
        }

        void setImageUrl(String imageUrl) {
            put("image_url", imageUrl);
        }
        void setVideoUrl(String videoUrl) {
            put("video_url", videoUrl);
        }
    }

    public static class SocialMediaUploadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The value passed to uploadCompleted. Cancellation and failure are negative, so they
         * cannot collide with the success code.
         */
        public static final int UPLOAD_SUCCEEDED = 201;
        static final int UPLOAD_CANCELLED = -1;
        static final int UPLOAD_FAILED = -2;

        /**
         * Used as both a Context for content resolution and the callback target, so the task holds
         * the activity until it finishes.
         */
        final @SuppressLint("StaticFieldLeak") Activity activity;
        final MediaComposition composition;
        final MediaUpload.S3Configuration s3Configuration;
        final AmazonS3 s3;

        public SocialMediaUploadTask(Activity activity, MediaComposition composition) {
            this.activity = activity;
            this.composition = composition;

            // The bucket and credentials come from the app configuration when the task is
            // constructed, and one S3 client is built per task.
            this.s3Configuration = activity.getGDApplication().getAppConfiguration().getMediaUpload().getS3Configuration();
            MediaUpload.S3Credentials credentials = s3Configuration.getCredentials();
            AWSCredentials awsCredentials = new BasicAWSCredentials(credentials.getAccessKeyId(), credentials.getSecretAccessKey());
            s3 = new AmazonS3Client(awsCredentials);
        }

        /**
         * Cancellation still reports through the same callback as completion, so the activity is
         * notified on either path. The cast fails unless the activity is a SocialComposeActivity.
         */
        @Override
        protected void onCancelled(Integer result) {
            ((SocialComposeActivity) activity).uploadCompleted(result, composition);
        }

        @Override
        protected void onPostExecute(Integer result) {
            ((SocialComposeActivity) activity).uploadCompleted(result, composition);
        }

        @Override
        protected Integer doInBackground(Void... x) {
            // Returns before any decoding or network work if the task was cancelled before it
            // started running.
            if (isCancelled()) return UPLOAD_CANCELLED;

            // For a video this is the extracted frame, so both media types upload a JPEG image.
            Bitmap image = composition.getImage(activity);
            if (image == null) return UPLOAD_FAILED;

            try {
                URL imageURL = null, videoURL = null;
                // Replaced on every run, so URLs from an earlier attempt never leak into this
                // result.
                composition.mediaUrl = new MediaUrl(null, null);
                if (composition.mediaType == MediaComposition.IMAGE_TYPE) {
                    byte[] imageBytes = composition.getCompressedImageBytes(image);
                    InputStream imageBuffer = new ByteArrayInputStream(imageBytes);
                    // Must be set before uploadImage, which reads it into the Content-Length
                    // metadata.
                    composition.imageContentLength = imageBytes.length;

                    imageURL = uploadImage(imageBuffer);
                    composition.mediaUrl.setImageUrl(String.valueOf(imageURL));
                }

                if (composition.mediaType == MediaComposition.VIDEO_TYPE) {
                    byte[] imageBytes = composition.getCompressedImageBytes(image);
                    InputStream imageBuffer = new ByteArrayInputStream(imageBytes);
                    composition.imageContentLength = imageBytes.length;

                    imageURL = uploadImage(imageBuffer);
                    composition.mediaUrl.setImageUrl(String.valueOf(imageURL));

                    // The original video bytes are streamed unchanged, sized by the length loaded
                    // from the content provider.
                    InputStream videoBuffer = activity.getContentResolver().openInputStream(composition.uri);
                    videoURL = uploadVideo(videoBuffer);
                    composition.mediaUrl.setVideoUrl(String.valueOf(videoURL));
                }

                // Success depends only on the image URL; a video run that reaches here has also
                // completed its video putObject without throwing.
                return imageURL != null ? UPLOAD_SUCCEEDED : UPLOAD_FAILED;
            } catch (IOException e) {
                Log.printStackTrace(e);
                return UPLOAD_FAILED;
            } catch (AmazonClientException e) {
                Log.printStackTrace(e);
                return UPLOAD_FAILED;
            }
        }

        URL uploadImage(InputStream stream) throws AmazonClientException {
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentLength(composition.getImageContentLength());
            objectMetadata.setContentType(composition.getImageMimeType());

            String filename = composition.getImageFilename();
            // The key is the composition's stable filename, so uploading the same composition
            // again writes to the same object key.
            s3.putObject(s3Configuration.getBucket(), filename, stream, objectMetadata);

            return s3.getUrl(s3Configuration.getBucket(), filename);
        }

        URL uploadVideo(InputStream stream) throws AmazonClientException {
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // A content length of 0 here means create was bypassed and loadVideoProperties never
            // ran.
            objectMetadata.setContentLength(composition.getVideoContentLength());
            objectMetadata.setContentType(composition.getVideoMimeType());

            String filename = composition.getVideoFilename();
            s3.putObject(s3Configuration.getBucket(), filename, stream, objectMetadata);

            return s3.getUrl(s3Configuration.getBucket(), filename);
        }
    }
}
