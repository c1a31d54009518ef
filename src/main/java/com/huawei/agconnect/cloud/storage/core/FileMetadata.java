package com.huawei.agconnect.cloud.storage.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileMetadata to define the customized metadata information.
 */
public class FileMetadata {

    private static final String CACHE_CONTROL = "cacheControl";
    private static final String CONTENT_TYPE = "contentType";
    private static final String CONTENT_DISPOSITION = "contentDisposition";
    private static final String CONTENT_ENCODING = "contentEncoding";
    private static final String CREATE_TIME = "createTime";
    private static final String CUSTOM_META_DATA = "metadata";
    private static final String FILE_SHA256 = "sha256";
    private static final String FILE_SIZE = "size";
    private static final String BUCKET_NAME = "bucket";
    private static final String CONTENT_LANGUAGE = "contentLanguage";
    private static final String UPDATE_TIME = "updateTime";
    private static final String OBJECT_NAME = "name";

    private Map<String, String> metadata;
    private String path;
    private String cacheControl;
    private String contentType;
    private String contentDisposition;
    private String contentEncoding;
    private String createTime;
    private String sha256;
    private Long size;
    private StorageReference storageReference;
    private String bucket;
    private String contentLanguage;
    private String updateTime;
    private String name;

    public FileMetadata() {
    }

    public FileMetadata(Builder builder) {
        this.storageReference = builder.storageReference;
        this.bucket = builder.bucket;
        this.path = builder.path;
        this.cacheControl = builder.cacheControl;
        this.contentType = builder.contentType;
        this.contentDisposition = builder.contentDisposition;
        this.contentEncoding = builder.contentEncoding;
        this.contentLanguage = builder.contentLanguage;
        this.createTime = builder.createTime;
        this.updateTime = builder.updateTime;
        this.size = builder.size;
        this.sha256 = builder.sha256;
        this.name = builder.name;
        this.metadata = builder.metadata;
    }

    /**
     * The Builder class builds the FileMetadata object.
     *
     */
    public static class Builder {
        private StorageReference storageReference;
        private String bucket;
        private String path;
        private String cacheControl;
        private String contentType;
        private String contentDisposition;
        private String contentEncoding;
        private String contentLanguage;
        private String createTime;
        private String updateTime;
        private Long size;
        private String sha256;
        private String name;
        private Map<String, String> metadata = new HashMap<>();

        /**
         * Fills every field from the JSON response and the reference; JSON that fails to parse
         * throws JSONException.
         */
        public Builder(StorageReference storageReference, String data) throws JSONException {
            parse(storageReference, data);
        }

        /**
         * Parses the content that in JSON format and forms as a customized JSON object.
         *
         * @param storage The storage reference of the file.
         * @param jsonString This parameter has the JSON formatted content to form as the JSONObject.
         * @throws JSONException The exception that a JSON operation failed.
         */
        private void parse(StorageReference storage, String jsonString) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);

            this.storageReference = storage;
            // Bucket and path come from the reference, not from the response body.
            this.bucket = storage.getBucket();
            this.path = storage.getPath();
            // optString returns an empty string for absent keys, so missing text fields become ""
            // rather than null.
            this.cacheControl = jsonObject.optString(CACHE_CONTROL);
            this.contentType = jsonObject.optString(CONTENT_TYPE);
            this.contentDisposition = jsonObject.optString(CONTENT_DISPOSITION);
            this.contentEncoding = jsonObject.optString(CONTENT_ENCODING);
            this.contentLanguage = jsonObject.optString(CONTENT_LANGUAGE);
            this.createTime = jsonObject.optString(CREATE_TIME);
            this.updateTime = jsonObject.optString(UPDATE_TIME);
            // A missing or non-numeric size makes optString yield text that Long.valueOf rejects
            // with NumberFormatException, which is not a JSONException.
            this.size = Long.valueOf(jsonObject.optString(FILE_SIZE));
            this.sha256 = jsonObject.optString(FILE_SHA256);
            this.name = jsonObject.optString(OBJECT_NAME);

            // A missing or JSON-null metadata object leaves the map empty; non-null entries are
            // copied as strings.
            if (jsonObject.has(CUSTOM_META_DATA) && !jsonObject.isNull(CUSTOM_META_DATA)) {
                JSONObject metaDataObject = jsonObject.getJSONObject(CUSTOM_META_DATA);
                Iterator<String> keys = metaDataObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    metadata.put(key, metaDataObject.getString(key));
                }
            }
        }

        /**
         * Builds and returns the FileMetadata object.
         *
         * @return The FileMetadata object.
         */
        public FileMetadata build() {
            return new FileMetadata(this);
        }
    }

    /**
     * Obtains the file bucket name.
     *
     * @return The file bucket name.
     */
    public String getBucket() {
        return bucket;
    }

    /**
     * Obtains the creation time of the file.
     *
     * @return The creation time of the file.
     */
    public String getCTime() {
        return createTime;
    }

    /**
     * Obtains the cache control of the file.
     *
     * @return The cache control of the file.
     */
    public String getCacheControl() {
        return cacheControl;
    }

    /**
     * Obtains the content disposition of the file.
     *
     * @return The content disposition of the file.
     */
    public String getContentDisposition() {
        return contentDisposition;
    }

    /**
     * Obtains the file content encoding.
     *
     * @return The file content encoding.
     */
    public String getContentEncoding() {
        return contentEncoding;
    }

    /**
     * Obtains the file content language.
     *
     * @return The file content language.
     */
    public String getContentLanguage() {
        return contentLanguage;
    }

    /**
     * Obtains the content type of the file.
     *
     * @return The content type of the file.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Obtains the customized metadata of the file.
     *
     * @return The customized metadata of the file.
     */
    public Map<String, String> getCustomMetadata() {
        // Returns the stored map itself, so changes made by the caller are visible here.
        return metadata;
    }

    /**
     * Obtains the updated time of the file.
     *
     * @return The time the file was modified.
     */
    public String getMTime() {
        return updateTime;
    }

    /**
     * Obtains the file name.
     *
     * @return The file name.
     */
    public String getName() {
        return name;
    }

    /**
     * Obtains the path of the file in the cloud storage.
     *
     * @return The file path in the cloud storage.
     */
    public String getPath() {
        return path;
    }

    /**
     * Obtains the hash of the file.
     *
     * @return The file hash value.
     */
    public String getSHA256Hash() {
        return sha256;
    }

    /**
     * Obtains the file size.
     *
     * @return The file size value.
     */
    public Long getSize() {
        return size;
    }

    /**
     * Obtains the storage reference of the file.
     *
     * @return The storage reference of the file.
     */
    public StorageReference getStorageReference() {
        return storageReference;
    }

    /**
     * Sets the file bucket name.
     *
     * @param bucketName The file bucket name.
     */
    public void setBucket(String bucketName) {
        this.bucket = bucketName;
    }

    /**
     * Sets the file cache control content.
     *
     * @param cacheControl The file cache control content.
     */
    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    /**
     * Sets the file disposition content.
     *
     * @param disposition The file disposition content.
     */
    public void setContentDisposition(String disposition) {
        this.contentDisposition = disposition;
    }

    /**
     * Sets the file encoding content.
     *
     * @param encoding The file encoding content.
     */
    public void setContentEncoding(String encoding) {
        this.contentEncoding = encoding;
    }

    /**
     * Sets the file language content.
     *
     * @param language The file language content.
     */
    public void setContentLanguage(String language) {
        this.contentLanguage = language;
    }

    /**
     * Sets the customized file content type.
     *
     * @param contentType The customized content type.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sets the customized map of metadata.
     *
     * @param customMetadata The customized map of metadata.
     */
    public void setCustomMetadata(Map<String, String> customMetadata) {
        // Stores the given map reference as is, without copying it.
        this.metadata = customMetadata;
    }

    /**
     * Sets the latest path/location of the file in the bucket.
     *
     * @param filePath The latest path/location of the file in the bucket.
     */
    public void setPath(String filePath) {
        this.path = filePath;
    }

    /**
     *  Sets the latest file hash.
     *
     * @param sha256 The latest file hash.
     */
    public void setSHA256Hash(String sha256) {
        this.sha256 = sha256;
    }

    /**
     * Sets the storage reference of the file.
     *
     * @param storageReference The storage reference object.
     */
    public void setStorageReference(StorageReference storageReference) {
        this.storageReference = storageReference;
    }
}
