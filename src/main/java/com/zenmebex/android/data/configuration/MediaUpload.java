/*
 * Holds upload settings filled in by Gson: the S3 bucket name and its access key pair, nested like
 * the JSON "s3" object. Field names match keys such as "access_key_id", and the getters only
 * expose the parsed values.
 */
package com.zenmebex.android.data.configuration;

/**
 * Where composed media is uploaded: an S3 bucket and the credentials for it.
 */
public class MediaUpload {
    S3Configuration s3;

    public S3Configuration getS3Configuration() {
        return s3;
    }

    public static class S3Configuration {
        String bucket;
        S3Credentials credentials;

        public S3Credentials getCredentials() {
            return credentials;
        }

        public String getBucket() {
            return bucket;
        }
    }

    public static class S3Credentials {
        String access_key_id;
        String secret_access_key;

        public String getAccessKeyId() {
            return access_key_id;
        }

        public String getSecretAccessKey() {
            return secret_access_key;
        }
    }
}
