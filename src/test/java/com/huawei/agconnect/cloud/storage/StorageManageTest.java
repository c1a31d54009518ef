/*
 * Tests the storage client's management operations against an in-process gateway: metadata
 * updates, paged listing, deletion, pausing, resuming and canceling downloads, listeners tied to
 * an activity, task continuations, and how HTTP errors map to error codes. Each test builds a
 * fresh gateway with storage routes, initializes the SDK with that gateway's config, and only then
 * takes the management singleton. Tests seed objects through upload and block on tasks with the
 * await and errorCode helpers shared from StorageTransferTest. They observe and steer the server
 * through the StorageRoutes handle: its request log, throttle, page limit and failure injection.
 */
package com.huawei.agconnect.cloud.storage;

import static com.huawei.agconnect.cloud.storage.StorageTransferTest.await;
import static com.huawei.agconnect.cloud.storage.StorageTransferTest.errorCode;
import static com.huawei.agconnect.cloud.storage.StorageTransferTest.meta;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.DownloadTask;
import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.ListResult;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.UploadTask;

import gateway.GatewayServer;
import gateway.StorageRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tasks.OnFailureListener;
import tasks.ResultTask;
import tasks.TaskExecutors;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StorageManageTest {
    /**
     * Listeners and continuations registered with this executor do not go through the main looper,
     * which await only idles while it waits; the polling loops below rely on their effects showing
     * up without that.
     */
    private static final Executor NOW = TaskExecutors.immediate();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GatewayServer gateway;

    /**
     * Handle on the gateway's storage route; tests read its log and call throttle, pageLimit and
     * fail on it to shape what the server does.
     */
    private StorageRoutes storage;

    private AGCStorageManagement bucket;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        gateway.route(StorageRoutes.PATH, storage = new StorageRoutes(gateway));
        // Initializing before getInstance binds the management object to this test's gateway
        // config rather than to the gateway of an earlier test.
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
        bucket = AGCStorageManagement.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets a new gateway in setUp, so closing it here keeps server state from
        // carrying over.
        gateway.close();
    }

    /**
     * Uploads size bytes, each equal to the path length (for "m/a.txt" that is seven bytes of
     * value 7 repeated), as text/plain with owner=ann. It returns only after the upload task
     * completes, so callers can read the object at once.
     */
    private StorageReference upload(String path, int size) throws Exception {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) path.length());
        StorageReference ref = bucket.getStorageReference(path);
        await(ref.putBytes(data, meta("text/plain", null)));
        return ref;
    }

    /**
     * Keeps list order, so the assertions below check ordering as well as membership.
     */
    private static List<String> paths(List<StorageReference> refs) {
        return refs.stream().map(StorageReference::getPath).collect(Collectors.toList());
    }

    @Test
    public void updateFileMetadataChangesWhatGetFileMetadataReads() throws Exception {
        StorageReference ref = upload("m/a.txt", 10);
        FileMetadata before = await(ref.getFileMetadata());
        assertEquals("text/plain", before.getContentType());
        assertEquals(Long.valueOf(10), before.getSize());

        // The change sets a new content type and replaces the owner=ann map written by upload; the
        // update's own result and a fresh getFileMetadata must both reflect it.
        FileMetadata change = new FileMetadata();
        change.setContentType("text/markdown");
        change.setCustomMetadata(Collections.singletonMap("owner", "bob"));
        assertEquals("text/markdown", ((FileMetadata) await(ref.updateFileMetadata(change))).getContentType());
        FileMetadata after = await(ref.getFileMetadata());
        assertEquals("text/markdown", after.getContentType());
        assertEquals(Collections.singletonMap("owner", "bob"), after.getCustomMetadata());
    }

    @Test
    public void listPagesThroughFilesAndFolders() throws Exception {
        // other.txt lies outside l/ and must not appear under it; sub and sub2 become folders of
        // l/.
        for (String path : Arrays.asList("l/a.txt", "l/b.txt", "l/sub/c.txt", "l/sub2/d.txt", "other.txt")) {
            upload(path, 1);
        }
        StorageReference dir = bucket.getStorageReference("l/");
        // With pages of two, the first page holds the two direct files; its page marker fetches
        // the second page, which holds the two folders and ends with a null marker.
        ListResult first = await(dir.list(2));
        assertEquals(Arrays.asList("/l/a.txt", "/l/b.txt"), paths(first.getFileList()));
        ListResult second = await(dir.list(2, first.getPageMarker()));
        assertEquals(Arrays.asList("/l/sub/", "/l/sub2/"), paths(second.getDirList()));
        assertEquals(null, second.getPageMarker());

        // A server page limit of two makes listAll follow page markers. At the root it must still
        // return only other.txt and the folder /l/; under l/ it returns two files plus two
        // folders, 4 entries.
        storage.pageLimit(2);
        ListResult all = await(bucket.getStorageReference("/").listAll());
        assertEquals(Arrays.asList("/other.txt"), paths(all.getFileList()));
        assertEquals(Arrays.asList("/l/"), paths(all.getDirList()));
        ListResult allUnderDir = await(dir.listAll());
        assertEquals(4, allUnderDir.getFileList().size() + allUnderDir.getDirList().size());
    }

    @Test
    public void deleteRemovesTheObject() throws Exception {
        StorageReference ref = upload("x/gone.txt", 3);
        // delete resolves with a null result; afterwards both a metadata read and a second delete
        // fail with object not found.
        assertEquals(null, await(ref.delete()));
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND, errorCode(ref.getFileMetadata()));
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND, errorCode(ref.delete()));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        StorageReference ref = upload("p/video.bin", 40000);
        // The throttle keeps the 40000-byte download running long enough to pause it part-way
        // through.
        storage.throttle(4000);
        // After clearing, index 0 is the first download request and index 1 is the request sent
        // after resume.
        storage.log.clear();
        File dest = new File(folder.getRoot(), "video.bin");
        DownloadTask task = ref.getFile(dest);
        List<Long> paused = Collections.synchronizedList(new ArrayList<>());
        task.addOnPausedListener(NOW, state -> paused.add(state.getBytesTransferred()));
        // Only the first progress event pauses the task; once the paused listener has recorded the
        // bytes received, later events skip the pause.
        task.addOnProgressListener(NOW, state -> {
            if (paused.isEmpty()) {
                task.pause();
            }
        });
        // Spins until the pause is reported, then waits a little longer so in-flight work settles
        // before state is checked.
        while (paused.isEmpty()) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertTrue(task.isPaused());
        // A paused download still counts as active and is found through the parent folder
        // reference p/.
        assertEquals(Collections.singletonList(task), bucket.getStorageReference("p/").getActiveDownloadTasks());
        assertTrue(task.resume());
        DownloadTask.DownloadResult result = await(task);

        assertEquals(40000, result.getBytesTransferred());
        assertArrayEquals(Files.readAllBytes(dest.toPath()), (byte[]) await(ref.getBytes(40000)));
        assertTrue(paused.get(0) > 0);
        // The request after resume must be a ranged GET from a non-zero offset, so the download
        // continued from the bytes already written instead of starting over.
        assertTrue(storage.log.get(1).matches("GET bucket-1/p/video.bin bytes=[1-9][0-9]*-"));
        assertTrue(ref.getActiveDownloadTasks().isEmpty());
        assertFalse(task.pause());
    }

    @Test
    public void canceledDownloadTellsItsListeners() throws Exception {
        StorageReference ref = upload("q/slow.bin", 40000);
        // The throttle keeps the download in flight, so the cancel below lands before it can
        // finish.
        storage.throttle(2000);
        DownloadTask task = ref.getFile(new File(folder.getRoot(), "slow.bin"));
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        task.addOnCanceledListener(NOW, () -> heard.add("canceled"));
        OnFailureListener failure = e -> heard.add("failure");
        task.addOnFailureListener(NOW, failure);
        task.addOnCompleteListener(NOW, t -> heard.add("complete"));
        assertEquals(Collections.singletonList(task), ref.getActiveDownloadTasks());
        assertTrue(task.cancel());

        assertTrue(task.isCanceled());
        // Cancellation fires the canceled listener and then the complete listener; the failure
        // listener never runs.
        assertEquals(Arrays.asList("canceled", "complete"), heard);
        assertTrue(ref.getActiveDownloadTasks().isEmpty());
        // Awaiting a canceled task throws CancellationException rather than ExecutionException,
        // and a second cancel returns false.
        try {
            await(task);
            throw new AssertionError("not canceled");
        } catch (CancellationException expected) {
            assertFalse(task.cancel());
        }
        task.removeOnFailureListener(failure);
    }

    @Test
    public void activityListenersStopWithTheirActivity() throws Exception {
        StorageReference ref = upload("r/file.bin", 20000);
        storage.throttle(5000);
        // setup drives both activities to the resumed state before listeners are bound to them.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> left = Robolectric.buildActivity(Activity.class).setup();
        List<String> heard = new ArrayList<>();
        DownloadTask task = ref.getFile(new File(folder.getRoot(), "file.bin"));
        task.addOnSuccessListener(shown.get(), result -> heard.add("shown"));
        task.addOnSuccessListener(left.get(), result -> heard.add("left"));
        // Stopping this activity before the download ends drops its success listener, while the
        // one bound to the shown activity still fires.
        left.pause().stop();
        await(task);
        // Activity-bound listeners are delivered on the main looper, so it is idled once more
        // after the task completes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("shown"), heard);

        // A failure listener bound to an activity also receives the StorageException for a missing
        // object.
        DownloadTask missing = bucket.getStorageReference("r/none.bin").getFile(new File(folder.getRoot(), "n"));
        List<Exception> failures = new ArrayList<>();
        missing.addOnFailureListener(shown.get(), failures::add);
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND, errorCode(missing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND, ((StorageException) failures.get(0)).getErrorCode());
    }

    @Test
    public void continuationsRunWithTheTaskResult() throws Exception {
        StorageReference ref = bucket.getStorageReference("s/c.txt");
        byte[] text = "chained".getBytes(StandardCharsets.UTF_8);
        UploadTask task = ref.putBytes(text, null);
        // Three continuations wait on one upload: continueWith maps it to its byte count,
        // continueWithTask chains a download, and onSuccessTask chains a metadata read. Each sees
        // the finished object.
        ResultTask size = task.continueWith(NOW, t -> ((UploadTask.UploadResult) t.getResult()).getBytesTransferred());
        ResultTask bytes = task.continueWithTask(NOW, t -> ref.getBytes(100));
        ResultTask meta = task.onSuccessTask(NOW, result -> ref.getFileMetadata());
        assertEquals((long) text.length, (long) (Long) await(size));
        assertArrayEquals(text, (byte[]) await(bytes));
        assertEquals(Long.valueOf(text.length), ((FileMetadata) await(meta)).getSize());

        // The chained metadata read would succeed because s/c.txt exists, so getting object not
        // found shows onSuccessTask skipped it and passed the download's failure through.
        DownloadTask missing = bucket.getStorageReference("s/none").getFile(new File(folder.getRoot(), "none"));
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND,
            errorCode(missing.onSuccessTask(NOW, result -> ref.getFileMetadata())));
    }

    @Test
    public void httpErrorsMapToCodesAndOnlySomeAreRetried() throws Exception {
        StorageReference ref = upload("t/e.txt", 1);
        // Each row gives the HTTP status, the server error code (0 for none), the expected
        // StorageException code and the expected number of logged requests. A count of 3 means the
        // client made three attempts; a count of 1 means it did not retry, as for the 403 carrying
        // a server code and for the 429.
        int[][] cases = {{401, 0, StorageException.ERROR_NOT_AUTHENTICATED, 3},
            {403, 0, StorageException.ERROR_NOT_PERMISSION, 3}, {403, 131017, StorageException.ERROR_REQUEST_DENIED, 1},
            {404, 135002, StorageException.ERROR_PROJECT_NOT_FOUND, 3}, {400, 131005, StorageException.ERROR_PARAM_INVALID, 3},
            {507, 0, StorageException.ERROR_QUOTA_EXCEEDED, 3}, {429, 0, StorageException.ERROR_OPERATION_FREQUENT, 1}};
        for (int[] c : cases) {
            // Clearing the log per row makes the count cover only that row's requests.
            storage.log.clear();
            storage.fail(3, c[0], c[1]);
            assertEquals(c[2], errorCode(ref.getFileMetadata()));
            assertEquals(c[3], storage.log.size());
        }
    }
}
