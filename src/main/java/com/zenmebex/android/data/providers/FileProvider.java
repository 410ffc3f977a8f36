/*
 * Creates image files in the shared Pictures directory and exposes them through the support
 * FileProvider under one fixed authority. Each new file is named by File.createTempFile from a
 * timestamp prefix, random digits and a suffix. moveFileToPictures renames an existing file onto
 * such a new file and returns its content URI. getImageFileForUri maps a URI back to a file in
 * Pictures by its last path segment.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUriForImageFile(Context context) throws IOException {
        // createTempFile creates the empty file on disk, so the returned URI already points to an
        // existing file.
        File imageFile = getTempFileForImage();
        return getUriForFile(context, imageFile);
    }

    public static Uri moveFileToPictures(Context context, Uri uri) throws IOException {
        String path = uri.getPath();
        File sourceFile = new File(path);
        // Only uri.getPath() is used, so the source must be a readable file path, and the move
        // stops here if the file does not exist.
        if (!sourceFile.exists()) {
            throw new FileNotFoundException(path);
        }
        // The extension is taken from the file's own name; a name with no dot keeps none.
        String name = sourceFile.getName();
        int dot = name.lastIndexOf('.');
        File newFile = FileProvider.createPicturesTempFile(dot < 0 ? "" : name.substring(dot));
        Uri newUri = FileProvider.getUriForFile(context, newFile);
        if (sourceFile.renameTo(newFile)) {
            return newUri;
        }
        throw new IOException("Could not move file into provider: " + path);
    }

    private static File getTempFileForImage() throws IOException {
        return createPicturesTempFile(".jpg");
    }

    private static Uri getUriForFile(Context context, File file) {
        // The support FileProvider throws IllegalArgumentException unless this authority is
        // declared for it in the manifest.
        return getUriForFile(context, "com.nsb.gd.events.fileprovider", file);
    }

    public static File getImageFileForUri(Uri uri) throws FileNotFoundException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Any earlier path segments are ignored, so two URIs that end in the same file name
        // resolve to the same file.
        File file = new File(dir, uri.getLastPathSegment());
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    private static File createPicturesTempFile(String suffix) throws IOException {
        // The timestamp has one-second precision, and createTempFile adds random digits between
        // prefix and suffix, so names stay distinct within the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "GD_"+ timeStamp + "_";
        return createPicturesTempFile(imageFileName, suffix);
    }

    private static File createPicturesTempFile(String prefix, String suffix) throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile needs a prefix of at least three characters, which the "GD_" start always
        // gives.
        return File.createTempFile(prefix, suffix, storageDir);
    }
}
