package com.huawei.agconnect.cloud.storage.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class defines the object to store results when the list API is called.
 */
public final class ListResult {
    private static final String COMMON_KEY ="prefix";
    private static final String CONTENT_KEY ="key";

    private static final String COMMON_PREFIXES = "commonPrefixes";
    private static final String CONTENT_PREFIXES = "contents";
    private static final String NEXT_MARKER = "nextMarker";

    private List<StorageReference> dirList;
    private List<StorageReference> fileList;
    private String nextMarker;

    public ListResult() {
    }

    public ListResult(Builder builder) {
        this.nextMarker = builder.nextMarker;
        this.fileList = builder.fileList;
        this.dirList = builder.dirList;
    }

    /**
     * Processes the sub content JSON objects.
     *
     */
    public static class Builder {
        private List<StorageReference> dirList;
        private List<StorageReference> fileList;
        private String nextMarker;

        public Builder(StorageReference storage, String data) throws JSONException {
            this.fileList = new ArrayList<>();
            this.dirList = new ArrayList<>();
            parse(storage, data);
        }

        public Builder(List<StorageReference> dirList, List<StorageReference> fileList, String nextMarker) {
            this.dirList = dirList;
            this.fileList = fileList;
            this.nextMarker = nextMarker;
        }

        /**
         * Parses and processes the required data to be in customized JSONObject.
         *
         * @param storage The storage reference that is listed.
         * @param jsonString This parameter has all required data to form the JSONObject.
         * @throws JSONException The exceptions wraps for error associated with a JSON operation.
         */
        private void parse(StorageReference storage, String jsonString) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys are matched without regard to case; any unknown key is ignored.
                if(COMMON_PREFIXES.equalsIgnoreCase(key)){
                    String pre = jsonObject.getString(key);
                    JSONArray preJsonArray = new JSONArray(pre);
                    for (int i = 0, size = preJsonArray.length(); i < size; i++) {
                        String jpString = preJsonArray.getString(i);
                        JSONObject preInnerJsonObject = new JSONObject(jpString);
                        StorageReference storageReference = storage.getStorage().getStorageReference(preInnerJsonObject.getString(COMMON_KEY));
                        this.dirList.add(storageReference);
                    }
                } else if(CONTENT_PREFIXES.equalsIgnoreCase(key)) {
                    String conPre = jsonObject.getString(key);
                    JSONArray jsonArray = new JSONArray(conPre);
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        String jpConString = jsonArray.getString(i);
                        JSONObject jpConJsonObject = new JSONObject(jpConString);
                        String contentKey = jpConJsonObject.getString(CONTENT_KEY);
                        // A content key ending in "/" and found inside the listed path is treated
                        // as a directory marker; everything else is a file. An empty key would
                        // make charAt throw.
                        boolean isDir = storage.getPath().contains(contentKey) && "/".equals(String.valueOf(contentKey.charAt(contentKey.length()-1)));
                        if(isDir){
                            this.dirList.add(storage.getStorage().getStorageReference(jpConJsonObject.getString(CONTENT_KEY)));
                        }else{
                            this.fileList.add(storage.getStorage().getStorageReference(jpConJsonObject.getString(CONTENT_KEY)));
                        }
                    }
                } else if(NEXT_MARKER.equalsIgnoreCase(key)){
                    // nextMarker stays null when the response has no further page.
                    this.nextMarker = jsonObject.getString(key);
                }
            }
        }

        /**
         * Builds and returns the ListResult object.
         *
         * @return The ListResult object.
         */
        public ListResult build() {
            return new ListResult(this);
        }
    }

    /**
     * Obtains the list of the sub directory in the cloud storage.
     *
     * @return The constructed directory list.
     */
    public List<StorageReference> getDirList() {
        return this.dirList;
    }

    /**
     * Obtains the list of file in the cloud storage.
     *
     * @return The constructed file list.
     */
    public List<StorageReference> getFileList() {
        return this.fileList;
    }

    /**
     * Obtains the marker of the next page from the constructed data.
     *
     * @return The marker of the next page.
     */
    public String getPageMarker() {
        return this.nextMarker;
    }
}
