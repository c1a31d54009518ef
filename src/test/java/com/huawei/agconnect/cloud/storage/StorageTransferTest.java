/*
 * Tests uploads and downloads against an in-process gateway. It covers reference navigation,
 * putBytes and putFile with metadata and SHA-256 checks, downloads that resume from partial files,
 * byte limits and streams, and download URLs. It also covers failover to a backup host, chunked
 * resumable uploads and how server errors map to storage codes. The class also holds the static
 * helpers await, errorCode, sha256 and meta that StorageManageTest imports. Setup builds a fresh
 * gateway with storage routes, initializes the SDK with its config and then takes the management
 * singleton; teardown closes the gateway.
 */
package com.huawei.agconnect.cloud.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.DownloadTask;
import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.UploadTask;

import gateway.GatewayServer;
import gateway.StorageRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;
import tasks.ResultTask;
import tasks.TaskExecutors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StorageTransferTest {
    private static final byte[] TEXT = "hello, cloud storage".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GatewayServer gateway;

    /**
     * Handle on the gateway's storage route, used to read its request log and to inject failures.
     */
    private StorageRoutes storage;

    private AGCStorageManagement bucket;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        gateway.route(StorageRoutes.PATH, storage = new StorageRoutes(gateway));
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
        bucket = AGCStorageManagement.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    /**
     * Waits for the task; idles the main looper meanwhile, where listeners without an executor run.
     */
    @SuppressWarnings("unchecked")
    static <T> T await(ResultTask task) throws Exception {
        // Polls for up to 20 seconds, idling the main looper every 5 ms so looper-bound callbacks
        // can run. The final one-second AsyncExecutor.await then returns the result or throws;
        // errorCode shows a failure arrives as an ExecutionException whose cause is the task's
        // exception.
        for (long end = System.currentTimeMillis() + 20000; !task.isComplete() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return (T) AsyncExecutor.await(task, 1, TimeUnit.SECONDS);
    }

    /**
     * Returns the error code of a task expected to fail. A failure whose cause is not a
     * StorageException surfaces as ClassCastException, and a success fails the test.
     */
    static int errorCode(ResultTask task) throws Exception {
        try {
            await(task);
        } catch (ExecutionException e) {
            return ((StorageException) e.getCause()).getErrorCode();
        }
        throw new AssertionError("the task succeeded");
    }

    /**
     * Lowercase hex, two digits per byte, so a digest gives 64 characters; this is the form passed
     * as the SHA-256 hash in FileMetadata.
     */
    static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Every metadata built here carries owner=ann, which tests check to confirm custom metadata
     * round-trips through the server.
     */
    static FileMetadata meta(String contentType, String sha) {
        FileMetadata meta = new FileMetadata();
        meta.setContentType(contentType);
        meta.setCustomMetadata(Collections.singletonMap("owner", "ann"));
        meta.setSHA256Hash(sha);
        return meta;
    }

    /**
     * Uploads without metadata and returns the same array, so callers can compare downloads
     * against it.
     */
    private byte[] uploaded(String path, byte[] data) throws Exception {
        await(bucket.getStorageReference(path).putBytes(data, null));
        return data;
    }

    @Test
    public void referencesNavigateTheBucket() {
        // Paths gain a leading slash, a file's parent is its folder with a trailing slash, the
        // root is "/" and has no parent, and a reference built from "/" equals getRoot().
        StorageReference file = bucket.getStorageReference("docs/2024/report.txt");
        assertEquals("bucket-1", file.getBucket());
        assertEquals("/docs/2024/report.txt", file.getPath());
        assertEquals("report.txt", file.getName());
        assertEquals("/docs/2024/", file.getParent().getPath());
        assertEquals("/docs/2024/notes.txt", file.getParent().child("notes.txt").getPath());
        assertEquals("/", file.getRoot().getPath());
        assertEquals(file.getRoot(), bucket.getStorageReference("/"));
        assertNull(file.getRoot().getParent());
    }

    @Test
    public void putBytesStoresContentAndMetadata() throws Exception {
        List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        UploadTask task = bucket.getStorageReference("a/hello.txt").putBytes(TEXT, meta("text/plain", null));
        task.addOnProgressListener(TaskExecutors.immediate(), state -> progress.add(state.getBytesTransferred()));
        UploadTask.UploadResult result = await(task);

        assertEquals(TEXT.length, result.getBytesTransferred());
        assertEquals("text/plain", result.getMetadata().getContentType());
        assertEquals("ann", result.getMetadata().getCustomMetadata().get("owner"));
        assertEquals(Long.valueOf(TEXT.length), result.getMetadata().getSize());
        // The last progress report equals the full length, so progress finishes at the total size.
        assertEquals(Long.valueOf(TEXT.length), progress.get(progress.size() - 1));
        assertArrayEquals(TEXT, await(bucket.getStorageReference("a/hello.txt").getBytes(1024)));
    }

    @Test
    public void putFileWithSha256IsVerified() throws Exception {
        File src = folder.newFile("photo.bin");
        byte[] data = new byte[100000];
        // A fixed seed makes the 100000 bytes repeatable; their hash goes into the metadata and
        // must come back unchanged in the result.
        new java.util.Random(7).nextBytes(data);
        Files.write(src.toPath(), data);
        UploadTask.UploadResult result = await(bucket.getStorageReference("b/photo.bin")
            .putFile(src, meta(null, sha256(data))));

        assertEquals(sha256(data), result.getMetadata().getSHA256Hash());
        assertEquals("ann", result.getMetadata().getCustomMetadata().get("owner"));
        assertArrayEquals(data, await(bucket.getStorageReference("b/photo.bin").getBytes(data.length)));
    }

    @Test
    public void getFileDownloadsAndResumesFromPartialFile() throws Exception {
        byte[] data = uploaded("c/data.txt", "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8));
        File fresh = new File(folder.getRoot(), "fresh.txt");
        DownloadTask.DownloadResult result = await(bucket.getStorageReference("c/data.txt").getFile(fresh));
        assertEquals(data.length, result.getTotalByteCount());
        assertArrayEquals(data, Files.readAllBytes(fresh.toPath()));

        // The partial file already holds the first 8 bytes, so the download sends a single GET for
        // bytes=8- and completes the file in place.
        File partial = folder.newFile("partial.txt");
        Files.write(partial.toPath(), Arrays.copyOf(data, 8));
        storage.log.clear();
        await(bucket.getStorageReference("c/data.txt").getFile(Uri.fromFile(partial)));
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
        assertEquals(Collections.singletonList("GET bucket-1/c/data.txt bytes=8-"), storage.log);

        storage.log.clear();
        // Writing to /dev/full fails for lack of space; that local failure maps to ERROR_UNKNOWN
        // after three requests reach the gateway.
        assertEquals(StorageException.ERROR_UNKNOWN,
            errorCode(bucket.getStorageReference("c/data.txt").getFile(new File("/dev/full"))));
        assertEquals(3, storage.log.size());
    }

    @Test
    public void getBytesEnforcesMaximumAndGetStreamFeedsHandler() throws Exception {
        byte[] data = uploaded("d/big.txt", new byte[5000]);
        StorageReference ref = bucket.getStorageReference("d/big.txt");
        // A maximum one byte below the object's 5000 bytes makes getBytes fail with ERROR_UNKNOWN
        // rather than return a truncated array.
        assertEquals(StorageException.ERROR_UNKNOWN, errorCode(ref.getBytes(4999)));

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // getStream hands the handler the open stream; this handler drains it in 1 KiB reads, and
        // the task completes only after it returns.
        await(ref.getStream((state, stream) -> {
            byte[] buffer = new byte[1024];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }));
        assertArrayEquals(data, read.toByteArray());
    }

    @Test
    public void downloadUrlServesPlainGet() throws Exception {
        uploaded("e/public.txt", TEXT);
        // The URL serves content to a plain GET only with its query; with the query cleared the
        // server answers 401.
        Uri url = await(bucket.getStorageReference("e/public.txt").getDownloadUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(TEXT, in.readAllBytes());
        }
        HttpURLConnection noToken = (HttpURLConnection) new URL(url.buildUpon().clearQuery().build().toString())
            .openConnection();
        assertEquals(401, noToken.getResponseCode());
    }

    @Test
    public void requestsMoveToTheBackupHostWithTheirPath() throws Exception {
        int closedPort;
        // Binding port 0 and closing at once yields a port with nothing listening, used as the
        // primary host so connections there fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject config = new JSONObject(gateway.config());
        config.getJSONObject("service").getJSONObject("cloudstorage")
            .put("storage_url_cn", "http://127.0.0.1:" + closedPort).put("storage_url_cn_back", gateway.url());
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), config.toString());
        await(AGCStorageManagement.getInstance().getStorageReference("k/Big Note.txt").putBytes(TEXT, null));
        assertEquals(Collections.singletonList("PUT bucket-1/k/Big Note.txt 0+" + TEXT.length), storage.log);
    }

    @Test
    public void missingObjectFailsWithObjectNotFound() throws Exception {
        StorageReference missing = bucket.getStorageReference("nowhere/none.txt");
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND,
            errorCode(missing.getFile(new File(folder.getRoot(), "none.txt"))));
        assertEquals(StorageException.ERROR_OBJECT_NOT_FOUND, errorCode(missing.getBytes(10)));
    }

    @Test
    public void shaUploadGoesInChunksAndResumesAtServerOffsetAfterPause() throws Exception {
        // The file is one 64 MiB chunk plus 100 bytes, so a hashed upload sends at least two
        // pieces.
        int chunk = 64 * 1024 * 1024;
        File src = folder.newFile("large.bin");
        byte[] data = new byte[chunk + 100];
        data[chunk + 99] = 42;
        Files.write(src.toPath(), data);
        UploadTask task = bucket.getStorageReference("f/large.bin").putFile(src, meta(null, sha256(data)));
        List<Long> paused = Collections.synchronizedList(new ArrayList<>());
        task.addOnPausedListener(TaskExecutors.immediate(), state -> paused.add(state.getBytesTransferred()));
        // The task pauses when progress reaches exactly one chunk; the paused listener must then
        // record that count once.
        task.addOnProgressListener(TaskExecutors.immediate(), state -> {
            if (state.getBytesTransferred() == chunk) {
                task.pause();
            }
        });
        // Waits until the first request reaches the gateway, then gives the pause time to take
        // effect before checking.
        while (storage.log.isEmpty()) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertEquals(Collections.singletonList((long) chunk), paused);
        assertEquals(Collections.singletonList(task), bucket.getStorageReference("f/").getActiveUploadTasks());
        assertTrue(task.resume());
        await(task);
        // Expected log: the first chunk PUT from offset 0, a POST made on resume, then a PUT of
        // the last 100 bytes starting at the chunk size.
        assertEquals(Arrays.asList("PUT bucket-1/f/large.bin 0+" + chunk, "POST bucket-1/f/large.bin",
            "PUT bucket-1/f/large.bin " + chunk + "+100"), storage.log);
    }

    @Test
    public void resumedUploadRestartsWhenServerHasNothing() throws Exception {
        // Passing a resume offset of 5 when the server holds nothing for this path leads to a
        // POST, then a full PUT from offset 0, and the object reads back complete.
        await(bucket.getStorageReference("g/r.txt").putBytes(TEXT, meta(null, sha256(TEXT)), 5L));
        assertEquals(Arrays.asList("POST bucket-1/g/r.txt", "PUT bucket-1/g/r.txt 0+" + TEXT.length), storage.log);
        assertArrayEquals(TEXT, await(bucket.getStorageReference("g/r.txt").getBytes(100)));
    }

    @Test
    public void serverErrorsMapToStorageCodes() throws Exception {
        StorageReference ref = bucket.getStorageReference("h/x.txt");
        // The declared hash belongs to other bytes, so the upload fails with the hash verification
        // code.
        assertEquals(StorageException.ERROR_INVALID_HASH_VERIFY,
            errorCode(ref.putBytes(TEXT, meta(null, sha256("other".getBytes(StandardCharsets.UTF_8))))));
        storage.fail(3, 404, 135003);
        assertEquals(StorageException.ERROR_BUCKET_NOT_FOUND, errorCode(ref.getBytes(10)));
        // An injected failure that carries status 200 still makes the upload fail, with
        // ERROR_UNKNOWN.
        storage.fail(1, 200, 0);
        assertEquals(StorageException.ERROR_UNKNOWN, errorCode(ref.putBytes(TEXT, null)));
        // After one injected 500, uploaded must still succeed, since it throws on failure, so the
        // client recovers from that error.
        storage.fail(1, 500, 0);
        uploaded("h/x.txt", TEXT);
        storage.log.clear();
        storage.fail(1, 429, 0);
        assertEquals(StorageException.ERROR_OPERATION_FREQUENT,
            errorCode(ref.getFile(new File(folder.getRoot(), "x.txt"))));
        // A 429 on download is not retried: exactly one request is logged.
        assertEquals(1, storage.log.size());
    }
}
