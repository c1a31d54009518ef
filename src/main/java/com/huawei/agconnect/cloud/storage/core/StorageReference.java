package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.executor.ThreadPools;
import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;
import com.huawei.agconnect.cloud.storage.internal.util.FileUtil;
import com.huawei.agconnect.cloud.storage.internal.util.UrlEncoder;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import tasks.Continuation;
import tasks.OnFailureListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * StorageReference
 *
 */

public class StorageReference implements Comparable<StorageReference> {
    private static final String TAG = "StorageReference";

    private final Uri storageUri;

    private AGCStorageManagement agcStorageManagement;

    private HttpURLConnectionFactory factory;

    private AGConnectInstance agConnectInstance;

    private String area;

    public StorageReference(AGConnectInstance agConnectInstance, AGCStorageManagement agcStorageManagement,
        Uri storageUri) {
        this(agConnectInstance, agcStorageManagement, storageUri, null);
    }

    public StorageReference(AGCStorageManagement agcStorageManagement, Uri storageUri) {
        this(agcStorageManagement, storageUri, null);
    }

    public StorageReference(AGCStorageManagement agcStorageManagement, Uri storageUri,
        HttpURLConnectionFactory factory) {
        // The area is the route name from the instance options and is fixed when the reference is
        // built.
        this.agConnectInstance = agcStorageManagement.getAgcInstance();
        this.area = agcStorageManagement.getAgcInstance().getOptions().getRoutePolicy().getRouteName();
        this.storageUri = storageUri;
        this.agcStorageManagement = agcStorageManagement;
        this.factory = factory;
    }

    public StorageReference(AGConnectInstance agConnectInstance, AGCStorageManagement agcStorageManagement,
        Uri storageUri, HttpURLConnectionFactory factory) {
        this.agConnectInstance = agConnectInstance;
        this.area = agConnectInstance.getOptions().getRoutePolicy().getRouteName();
        this.storageUri = storageUri;
        this.agcStorageManagement = agcStorageManagement;
        this.factory = factory;
    }

    /**
     * Must match the version-then-bucket layout that getPath skips over when it parses the URI.
     */
    private String getBucketPath() {
        return "/v0/" + getBucket();
    }

    /**
     * Counts as root when the name equals the bucket root's name, when there is no parent, or when
     * the encoded path ends with the separator. A path ending in "/" is therefore treated as a
     * folder, and delete, putFile and updateFileMetadata reject it.
     */
    private boolean isStorageRoot() {
        if ((getRoot().getName().equals(getName())) || getParent() == null
            || this.storageUri.getEncodedPath().endsWith(File.separator)) {
            return true;
        }

        return false;
    }

    @Override
    public int compareTo(@NonNull StorageReference another) {
        return this.storageUri.compareTo(another.storageUri);
    }

    /**
     * Create StorageReference of the path
     *
     * @param path path
     * @return StorageReference
     */
    public StorageReference child(String path) {
        Preconditions.checkNotEmpty(path, "Object path cannot be null or empty");
        // The path is normalized before it is appended as already-encoded segments, so it is not
        // encoded twice.
        path = UrlEncoder.normalizePath(path);
        Uri newUri = this.storageUri.buildUpon().appendEncodedPath(path)
            .build();
        // The child drops this reference's connection factory and uses the default one.
        return new StorageReference(this.agcStorageManagement, newUri);
    }

    /**
     * Delete the file on the server. If the object is uploading for resume, the deletion will fails.
     *
     * @return ResultTask
     */
    public ResultTask delete() {
        Preconditions.checkArgument(!isStorageRoot(),
            "Oh, only file can be deleted and delete() don't supported " + "at the root of bucket.");

        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        DeleteFileTask deleteFileTask = new DeleteFileTask(this, factory, taskCompletionSource);

        ThreadPools.getInstance().executeRemoteCall(deleteFileTask);
        return taskCompletionSource.getTask();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StorageReference)) {
            return false;
        }

        return ((StorageReference) o).toString().equals(this.toString());
    }

    /**
     * Get the AGConnectInstance
     *
     * @return AGConnectInstance
     */
    public AGConnectInstance getAGConnectInstance() {
        return this.agConnectInstance;
    }

    /**
     * Downloads the bytes of the object into a byte array.
     *
     * @param maxDownloadBytes Maximum bytes to download.
     * @return ResultTask
     */
    public ResultTask getBytes(final long maxDownloadBytes) {
        Preconditions.checkArgument(maxDownloadBytes > 0, "Maximum download bytes must be above 0.");

        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

        // A null handler is passed at construction; the handler set below is what fills the byte
        // array.
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, this.factory, null, maxDownloadBytes);
        streamDownloadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.e(TAG, "StreamDownloadTask failure, error: " + exception.getMessage(), exception);
                // The same failure can also arrive through readStream; the task's completion
                // source is expected to accept only the first outcome.
                taskCompletionSource.setException(exception);
            }
        });

        streamDownloadTask.setStreamHandler(new StreamDownloadTask.StreamHandler() {

            @Override
            public void readStream(StreamDownloadTask.StreamDownloadResult streamDownloadResult, InputStream stream)
                throws IOException {
                Exception error = streamDownloadResult.getError();
                if (error != null) {
                    taskCompletionSource.setException(streamDownloadResult.getError());
                    Log.e(TAG, "Unable to read stream!", streamDownloadResult.getError());
                    return;
                }
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8 * 1024];
                    int readBytesCount;
                    // Copies in 8 KiB chunks until end of stream. The limit of maxDownloadBytes is
                    // left to StreamDownloadTask.
                    while ((readBytesCount = stream.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, readBytesCount);
                    }
                    os.flush();
                    taskCompletionSource.setResult(os.toByteArray());
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Unable to close stream!", e);
                        }
                    }
                }
            }
        });
        streamDownloadTask.start();
        return taskCompletionSource.getTask();
    }

    /**
     * Get a download URL for the file.
     *
     * @return ResultTask
     */
    public ResultTask getDownloadUrl() {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        GetDownloadUrlTask downloadUrlTask = new GetDownloadUrlTask(this, factory, taskCompletionSource);
        ThreadPools.getInstance().executeRemoteCall(downloadUrlTask);
        return taskCompletionSource.getTask();
    }

    /**
     * Download the content of the RemoteObject to a local file. If the operation is interrupted by network failure, you
     * can resume the download from where it left off when you download the file.
     *
     * @param destFile File
     * @return DownloadTask
     */
    public DownloadTask getFile(final File destFile) {
        Preconditions.checkArgument(destFile != null, "The destFile should not be null.");
        DownloadTask downloadTask = null;
        try {
            long filePos = 0;
            // A non-empty existing file gives the resume offset, so the download appends from
            // where it stopped. A missing or empty file starts at 0.
            if (destFile.exists() && destFile.length() != 0L) {
                filePos = FileUtil.getFileSize(destFile.getCanonicalPath());
            }

            Uri destUri = Uri.fromFile(destFile);
            downloadTask = new DownloadTask(this, this.factory, destUri, filePos, null);
            downloadTask.start();
        } catch (IOException e) {
            // On IOException no task is started and null is returned, so callers must handle null.
            Log.e(TAG, "initialization failed");
        }
        return downloadTask;
    }

    /**
     * Download the content of the RemoteObject to a local file. If the operation is interrupted by network failure, you
     * can resume the download from where it left off when you download the file.
     *
     * @param destUri URI
     * @return DownloadTask
     */
    public DownloadTask getFile(final Uri destUri) {
        Preconditions.checkArgument(destUri != null, "The destUri should not be null.");
        long filePos = 0;
        DownloadTask downloadTask = null;
        try {
            if (destUri != null) {
                // The size is taken from the URI path, which is assumed to point at a local file.
                filePos = FileUtil.getFileSize(destUri.getPath());
            }

            downloadTask = new DownloadTask(this, this.factory, destUri, filePos, null);
            downloadTask.start();
        } catch (IOException e) {
            Log.e(TAG, "initialization failed");
        }
        return downloadTask;
    }

    /**
     * Gets the file metadata.
     *
     * @return ResultTask
     */
    public ResultTask getFileMetadata() {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        GetFileMetadataTask fileMetadataTask = new GetFileMetadataTask(this, factory, taskCompletionSource);
        ThreadPools.getInstance().executeRemoteCall(fileMetadataTask);
        return taskCompletionSource.getTask();
    }

    /**
     * Download a stream of bytes for this {@link StorageReference}.
     *
     * @return StreamDownloadTask
     */
    public StreamDownloadTask getStream() {
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, this.factory, null, null);
        streamDownloadTask.start();
        return streamDownloadTask;
    }

    /**
     * Download a stream of bytes for this {@link StorageReference}.
     *
     * @param callback {@link StreamDownloadTask.StreamHandler} interface to retrieve stream data
     * @return StreamDownloadTask
     */
    public StreamDownloadTask getStream(StreamDownloadTask.StreamHandler callback) {
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, this.factory, null, null);
        streamDownloadTask.setStreamHandler(callback);
        streamDownloadTask.start();
        return streamDownloadTask;
    }

    /**
     * Get active downloadTask under the StorageReference.
     *
     * @return List of DownloadTask
     */
    public List<DownloadTask> getActiveDownloadTasks() {
        return AgcActiveTaskManager.getInstance().getDownloadTasksUnder(this);
    }

    /**
     * Get active uploadTask under the StorageReference.
     *
     * @return List of UploadTask
     */
    public List<UploadTask> getActiveUploadTasks() {
        return AgcActiveTaskManager.getInstance().getUploadTasksUnder(this);
    }

    /**
     * Return the area of cloudStorage which storages this file.
     *
     * @return area
     */
    public String getArea() {
        return this.area;
    }

    /**
     * Return the bucket belong to the file.
     *
     * @return bucket
     */
    public String getBucket() {
        return this.agcStorageManagement.getBucketName();
    }

    /**
     * Gets the instance of {@link AGConnectInstance}.
     *
     * @return instance - instance
     */
    @NonNull
    public AGConnectInstance getInstance() {
        return this.getStorage().getAgcInstance();
    }

    /**
     * Return the name of the file.
     *
     * @return name
     */
    public String getName() {
        String path = this.getPath();

        // The root path gives an empty name. A trailing slash is stripped first, so "/a/b/" gives
        // "b".
        if (path.trim().equals("/")) {
            return "";
        }

        int length = path.length();
        if (path.endsWith("/")) {
            path = path.substring(0, length - 1);
        }

        int startPos = path.lastIndexOf('/');
        String name = "";
        if (startPos != -1) {
            name = path.substring(startPos + 1);
        }

        return name;
    }

    /**
     * Return the StorageReference of the parent file.
     *
     * @return StorageReference
     */
    public StorageReference getParent() {
        String path = this.getPath();

        // The root has no parent. Otherwise the parent keeps its trailing slash, for example
        // "/a/b.txt" gives "/a/".
        if (TextUtils.isEmpty(path) || path.trim().equals("/")) {
            return null;
        }

        int length = path.length();
        if (path.endsWith("/")) {
            path = path.substring(0, length - 1);
        }
        int pos = path.lastIndexOf('/');
        String parentPath = "/";
        if (pos != -1) {
            parentPath = path.substring(0, pos + 1);
        }

        // Rebuilds the full path from the bucket prefix. It uses the default factory, like child.
        Uri newUri = this.storageUri.buildUpon().path(getBucketPath() + parentPath).build();
        return new StorageReference(this.agcStorageManagement, newUri);
    }

    /**
     * Return the absolute path of the file, starting from the bucket.
     *
     * @return path
     */
    public String getPath() {
        // Removes the "/<version>/<bucket>" prefix. For example, "/v0/bkt/a/b.txt" gives
        // "/a/b.txt". Any malformed or prefix-only path gives "/".
        String path = this.storageUri.getPath();

        if (ArgumentUtil.isNullOrEmpty(path)) {
            return "/";
        }

        // locate the slash before the version
        int startPos = path.indexOf("/");
        if (startPos == -1) {
            return "/";
        }

        // skip the version
        startPos = path.indexOf("/", startPos + 1);
        if (startPos == -1) {
            return "/";
        }

        // skip the bucket name
        startPos = path.indexOf("/", startPos + 1);
        if (startPos == -1) {
            return "/";
        }

        String newPath = path.substring(startPos);
        if (TextUtils.isEmpty(newPath) || newPath.equals("/")) {
            return "/";
        }

        return newPath;
    }

    /**
     * Get StorageReference of the bucket.
     *
     * @return StorageReference
     */
    public StorageReference getRoot() {
        // Assumes at least two path segments (version and bucket). Fewer segments throw
        // IndexOutOfBoundsException. The empty trailing segment gives the root URI a trailing
        // slash.
        List<String> pathSegments = this.storageUri.getPathSegments();
        Uri newUri = new Uri.Builder().scheme(this.storageUri.getScheme())
            .encodedAuthority(this.storageUri.getAuthority())
            .appendEncodedPath(pathSegments.get(0))
            .appendEncodedPath(pathSegments.get(1))
            .appendEncodedPath("")
            .build();
        return new StorageReference(getStorage(), newUri);
    }

    /**
     * Returns the {@link AGCStorageManagement} service for which this StorageReference was created.
     *
     * @return The {@link AGCStorageManagement} service associated with this StorageReference
     */
    public AGCStorageManagement getStorage() {
        return this.agcStorageManagement;
    }

    /**
     * Storage server uri
     *
     * @return the uri of the storage reference point to remotely.
     */
    public Uri getStorageUri() {
        return this.storageUri;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "https://" + this.storageUri.getAuthority() + this.storageUri.getEncodedPath();
    }

    /**
     * List all items (files) and prefixes (folders) under this StorageReference. This is a helper method for calling
     * {@link #list(int)} repeatedly.
     *
     * @return ListTask
     */
    public ResultTask listAll() {
        // Gathers pages of 1000 items into one result. The continuation re-registers itself on
        // each next page until the page marker is null. The first failed page fails the whole
        // result, and pages already collected are discarded.
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

        final List fileList = new ArrayList<>();
        final List dirList = new ArrayList<>();

        Executor executor = ThreadPools.getInstance().getRemoteCallExecutor();
        final int defaultPageSize = 1000;

        doListTask(defaultPageSize, null).continueWithTask(executor, new Continuation() {
            @Override
            public ResultTask then(ResultTask task) {
                if (task.isSuccessful()) {
                    ListResult result = (ListResult) task.getResult();
                    dirList.addAll(result.getDirList());
                    fileList.addAll(result.getFileList());

                    if (result.getPageMarker() != null) {
                        doListTask(defaultPageSize, result.getPageMarker()).continueWithTask(executor, this);
                    } else {
                        taskCompletionSource
                            .setResult(new ListResult.Builder(dirList, fileList, null).build());
                    }
                } else {
                    taskCompletionSource.setException(task.getException());
                }

                // The continuation's own return value is never used; the real result goes through
                // taskCompletionSource.
                return getSuccessResult();
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Lists up to maxResults items(files/dirs) under this groups. This is a paging list API. If there are more
     * results, a pageMarker will be returned. Use {@link #list(int, String)} to page through the results.
     *
     * @param maxResults Limits the number of results to the specified value.
     * @return ListTask
     */
    public ResultTask list(int maxResults) {
        // Page size must be between 1 and 1000 inclusive, the same size listAll uses.
        Preconditions.checkArgument(maxResults > 0, "Maximum size must be greater than " + "zero");
        Preconditions.checkArgument(maxResults <= 1000, "Maximum size must be at most 1000");

        return doListTask(maxResults, null);
    }

    /**
     * Continue to list up to maxResults items(files/dirs) under this group. If there are more results, a pageMarker
     * will be returned. Use {@link #list(int, String)} to page through the results.
     *
     * @param pageMarker From the previous call to {{list(maxResults)}}
     * @param maxResults Limits the number of results to the specified value.
     * @return ListTask
     */
    public ResultTask list(int maxResults, String pageMarker) {
        Preconditions.checkArgument(maxResults > 0, "Maximum size must be greater than " + "zero");
        Preconditions.checkArgument(maxResults <= 1000, "Maximum size must be at most 1000");
        // A continuation page requires a non-empty marker from the previous result. The first page
        // goes through list(int).
        Preconditions.checkNotEmpty(pageMarker, "The marker must be non-null to get next "
            + "Page listResult.");

        return doListTask(maxResults, pageMarker);
    }

    /**
     * Upload content that you use instead of the local file. This upload task resumable currently. If the upload is
     * interrupted due to network causes, you can upload the file.The expected byte count can not less than 0,you can
     * set 0.This is conducive to subsequent cancellation and suspending of the file.
     *
     * @param body Byte array to upload
     * @param expectedMeta FileMetadata
     * @return UploadTask
     */
    public UploadTask putBytes(byte[] body, FileMetadata expectedMeta) {
        // A byte upload does not run the root-path check that putFile does.
        return putBytes(body, expectedMeta, 0L);
    }

    /**
     * Upload content that you use instead of the local file. This upload task resumable currently. If the upload is
     * interrupted due to network causes, you can upload the file.The expected byte count can not less than 0,you can
     * set 0.This is conducive to subsequent cancellation and suspending of the file.
     *
     * @param body Byte array to upload
     * @param expectedMeta FileMetadata
     * @param expectedByteCount since this is a streaming upload, we cannot know how many bytes were uploaded
     * @return UploadTask A managed task that can be used to pause, resume, or cancel the upload.
     */
    public UploadTask putBytes(byte[] body, FileMetadata expectedMeta, Long expectedByteCount) {
        UploadTask uploadTask = new UploadTask(this, this.factory, expectedMeta, body, expectedByteCount);
        uploadTask.start();
        return uploadTask;
    }

    /**
     * Upload a file to this StorageReference the same as filename of local file from a local stream. This upload task
     * is resumable.If the upload is interrupted due to network causes, you can upload the file. The expected byte count
     * should not less than 0,you can set 0.This is beneficial to the subsequent cancellation and pause of the file.
     *
     * @param srcFile to upload
     * @return UploadTask A managed task that can be used to pause, resume, or cancel the upload.
     */
    public UploadTask putFile(File srcFile) {
        return putFile(srcFile, null, 0L);
    }

    /**
     * Upload a file to this StorageReference the same as filename of local file from a local stream. This upload task
     * is resumable.If the upload is interrupted due to network causes, you can upload the file. The expected byte count
     * should not less than 0,you can set 0.This is beneficial to the subsequent cancellation and pause of the file.
     *
     * @param srcFile to upload
     * @param expectedMeta to upload. You can set the initial information
     * @return UploadTask A managed task that can be used to pause, resume, or cancel the upload.
     */
    public UploadTask putFile(File srcFile, FileMetadata expectedMeta) {
        return putFile(srcFile, expectedMeta, 0L);
    }

    /**
     * Upload a file to this StorageReference from a local stream. This upload task is resumable.If the upload is
     * interrupted due to network causes, you can upload the file. The expected byte count should not less than 0,you
     * can set 0.This is beneficial to the subsequent cancellation and pause of the file.
     *
     * @param srcFile to upload
     * @param expectedMeta to upload. You can set the initial information
     * @param expectedByteCount since this is a streaming upload, we cannot know how many bytes were uploaded
     * @return UploadTask A managed task that can be used to pause, resume, or cancel the upload.
     */
    public UploadTask putFile(File srcFile, FileMetadata expectedMeta, Long expectedByteCount) {
        Preconditions.checkArgument(!isStorageRoot(),
            "Should upload to a storage location like .getStorageReference(\"test" + ".txt\").putFile...");

        Uri uri = null;
        // A null file, or one whose canonical path cannot be resolved, gives a null URI, and the
        // upload still starts. Failure handling is left to UploadTask.
        if (srcFile != null) {
            try {
                // Rejects a canonical path ending in the separator. It does not check whether the
                // file is actually a directory on disk.
                Preconditions.checkArgument(!srcFile.getCanonicalPath().endsWith(File.separator),
                    "The srcFile must be a file" + " not directory.");
                uri = Uri.fromFile(srcFile);
            } catch (IOException e) {
                Log.e(TAG, "initialization failed");
            }
        }

        UploadTask uploadTask = new UploadTask(this, this.factory, expectedMeta, uri, expectedByteCount);
        uploadTask.start();
        return uploadTask;
    }

    /**
     * Updates the file metadata.
     *
     * @param properties The metadata to be updated.
     * @return ResultTask A ResultTask to represent the metadata after the update succeeds or fails.
     */
    public ResultTask updateFileMetadata(FileMetadata properties) {
        Preconditions.requireNonNull(properties);
        Preconditions.checkArgument(!isStorageRoot(),
            "Oh, only file can be updated FileMetadata and " + "updateFileMetadata() don't supported at the root " +
            "of bucket.");

        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        UpdateFileMetadataTask updateFileMetadataTask = new UpdateFileMetadataTask(this, this.factory, properties,
            taskCompletionSource);

        ThreadPools.getInstance().executeRemoteCall(updateFileMetadataTask);
        return taskCompletionSource.getTask();
    }

    /**
     * An already-completed task with a null result, used to satisfy the Continuation return
     * type.
     */
    private ResultTask getSuccessResult() {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.setResult(null);
        return taskCompletionSource.getTask();
    }

    private ResultTask doListTask(int maxResults, String pageMarker) {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

        // The server request takes the page size as a string.
        String size = String.valueOf(maxResults);
        ThreadPools.getInstance().executeRemoteCall(new GetObjectListTask(this, this.factory, taskCompletionSource,
            pageMarker, size));
        return taskCompletionSource.getTask();
    }
}
