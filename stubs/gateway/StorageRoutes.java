/*
 * Stand-in for the cloud storage service: keeps objects in memory by bucket and path and answers the storage
 * client's requests under /v0/: whole-object and chunked resumable uploads checked with SHA-256, downloads with
 * Range, ETag and Content-Length, download tokens, metadata, listing and delete.
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Queue;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import okio.Buffer;

/**
 * The storage routes. A test that needs the knobs registers its own: {@code gateway.route(StorageRoutes.PATH,
 * storage = new StorageRoutes(gateway))}.
 */
public final class StorageRoutes implements GatewayServer.Route {
    public static final String PATH = "/v0/";

    private static final String[][] FIELDS = {{"X-Agc-Cache-Control", "cacheControl"},
        {"X-Agc-Content-Disposition", "contentDisposition"}, {"X-Agc-Content-Encoding", "contentEncoding"},
        {"X-Agc-Content-Language", "contentLanguage"}, {"X-Agc-Content-Type", "contentType"}};

    private static final String META_PREFIX = "X-Agc-meta-";

    /**
     * One line per request: the method, "bucket/path" and, for a PUT, "offset+length", for a GET its Range.
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final GatewayServer gateway;

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final Queue<int[]> failures = new ConcurrentLinkedQueue<>();

    private volatile long throttleBytes;

    private volatile int pageLimit = 1000;

    public StorageRoutes(GatewayServer gateway) {
        this.gateway = gateway;
    }

    /**
     * Answers the next requests with the HTTP status and, unless 0, the Error-Code header (replacing earlier ones).
     */
    public void fail(int times, int status, int errorCode) {
        failures.clear();
        for (int i = 0; i < times; i++) {
            failures.add(new int[] {status, errorCode});
        }
    }

    /**
     * Sends download bodies at the given bytes per 100 ms; 0 sends at full speed.
     */
    public void throttle(long bytesPer100Ms) {
        throttleBytes = bytesPer100Ms;
    }

    /**
     * Caps the entries of one list page, as a service may answer fewer than asked.
     */
    public void pageLimit(int entries) {
        pageLimit = entries;
    }

    @Override
    public MockResponse handle(RecordedRequest request) throws Exception {
        List<String> segments = request.getUrl().pathSegments();
        String key = String.join("/", segments.subList(1, segments.size()));
        String range = request.getHeaders().get("Range");
        MockResponse response = answer(request, key, range);
        // Logged once answered, so a test that sees the line knows the request is done.
        String method = request.getMethod();
        log.add(method + " " + key + ("PUT".equals(method)
            ? " " + request.getHeaders().get("X-Agc-File-Offset") + "+" + request.getBodySize()
            : range == null ? "" : " " + range));
        return response;
    }

    private MockResponse answer(RecordedRequest request, String key, String range) throws Exception {
        HttpUrl url = request.getUrl();
        List<String> segments = url.pathSegments();
        String bucket = segments.get(1);
        String method = request.getMethod();
        int[] failure = failures.poll();
        if (failure != null) {
            return status(failure[0], failure[1]);
        }
        String token = url.queryParameter("token");
        boolean byToken = token != null && !"create".equals(token);
        if (byToken ? !key.equals(tokens.get(token)) : !gateway.clientTokenValid(request)) {
            return status(401, 0);
        }
        switch (method) {
            case "PUT":
                return putChunk(key, request);
            case "POST":
                ByteArrayOutputStream upload = uploads.get(key);
                return upload == null ? GatewayServer.json(200, new JSONObject().put("uploadStatus", "upload"))
                    : GatewayServer.json(200, resumable(upload));
            case "DELETE":
                return objects.remove(key) == null ? status(404, 0) : GatewayServer.json(200, "{}");
            default:
                break;
        }
        if (segments.size() == 2) {
            return list(bucket, url);
        }
        StoredObject object = objects.get(key);
        if (object == null) {
            return status(404, 0);
        }
        if ("create".equals(token)) {
            String newToken = UUID.randomUUID().toString();
            tokens.put(newToken, key);
            return GatewayServer.json(200, new JSONArray().put(newToken));
        }
        if ("update".equals(url.queryParameter("metadata"))) {
            object.setMeta(request, true);
            object.updated = Instant.now().toString();
        }
        return url.queryParameter("metadata") != null ? GatewayServer.json(200, object.info(key))
            : download(object, range);
    }

    private MockResponse putChunk(String key, RecordedRequest request) throws Exception {
        long total = Long.parseLong(request.getHeaders().get("X-Agc-File-Size"));
        long offset = Long.parseLong(request.getHeaders().get("X-Agc-File-Offset"));
        if (offset == 0) {
            uploads.put(key, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream upload = uploads.get(key);
        if (upload == null || upload.size() != offset) {
            return status(400, 131005);
        }
        if (request.getBody() != null) {
            request.getBody().write(upload);
        }
        if (upload.size() < total) {
            return GatewayServer.json(200, resumable(upload));
        }
        uploads.remove(key);
        StoredObject object = new StoredObject(upload.toByteArray());
        String sha = request.getHeaders().get("X-Agc-Sha256");
        if (sha != null && !sha.equalsIgnoreCase(object.sha256)) {
            return status(400, 131009);
        }
        object.setMeta(request, false);
        StoredObject old = objects.put(key, object);
        if (old != null) {
            object.created = old.created;
        }
        return GatewayServer.json(200, new JSONObject().put("uploadStatus", "finalize").put("fileInfo", object.info(key)));
    }

    private static JSONObject resumable(ByteArrayOutputStream upload) throws Exception {
        return new JSONObject().put("uploadStatus", "resumable").put("receiveBytes", upload.size());
    }

    private MockResponse download(StoredObject object, String range) {
        int size = object.data.length;
        int start = 0;
        int end = size - 1;
        MockResponse.Builder builder = new MockResponse.Builder().code(200);
        if (range != null && range.startsWith("bytes=")) {
            // This stub reads one range with a first byte, as "bytes=10-" or "bytes=10-99". HTTP
            // also allows a suffix range such as "bytes=-500" and a comma list of ranges, which
            // this stub does not parse.
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start >= size) {
                return status(416, 0);
            }
            builder.code(206).addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        if (throttleBytes > 0) {
            builder.throttleBody(throttleBytes, 100, TimeUnit.MILLISECONDS);
        }
        return builder.addHeader("ETag", "\"" + object.sha256.substring(0, 16) + "\"")
            .body(new Buffer().write(object.data, start, end - start + 1)).build();
    }

    private MockResponse list(String bucket, HttpUrl url) throws Exception {
        String prefix = url.queryParameter("prefix") == null ? "" : url.queryParameter("prefix");
        String marker = url.queryParameter("marker");
        int max = Math.min(pageLimit,
            url.queryParameter("max-keys") == null ? 1000 : Integer.parseInt(url.queryParameter("max-keys")));
        NavigableMap<String, Boolean> entries = new TreeMap<>();
        for (String key : objects.keySet()) {
            if (key.startsWith(bucket + "/") && key.startsWith(prefix, bucket.length() + 1)) {
                String name = key.substring(bucket.length() + 1);
                int slash = url.queryParameter("delimiter") == null ? -1 : name.indexOf('/', prefix.length());
                entries.put(slash < 0 ? name : name.substring(0, slash + 1), slash >= 0);
            }
        }
        JSONArray dirs = new JSONArray();
        JSONArray files = new JSONArray();
        JSONObject page = new JSONObject().put("commonPrefixes", dirs).put("contents", files);
        String last = null;
        for (Map.Entry<String, Boolean> entry : (marker == null ? entries : entries.tailMap(marker, false)).entrySet()) {
            if (dirs.length() + files.length() == max) {
                // Only a page that leaves entries behind has a nextMarker.
                page.put("nextMarker", last);
                break;
            }
            if (entry.getValue()) {
                dirs.put(new JSONObject().put("prefix", entry.getKey()));
            } else {
                files.put(new JSONObject().put("key", entry.getKey()));
            }
            last = entry.getKey();
        }
        return GatewayServer.json(200, page);
    }

    private static MockResponse status(int status, int errorCode) {
        MockResponse.Builder builder = new MockResponse.Builder().code(status).body("{}");
        return errorCode == 0 ? builder.build() : builder.addHeader("Error-Code", errorCode).build();
    }

    private static final class StoredObject {
        final byte[] data;

        final String sha256;

        final Map<String, String> fields = new ConcurrentHashMap<>();

        Map<String, String> custom = new TreeMap<>();

        String created = Instant.now().toString();

        String updated = created;

        StoredObject(byte[] data) throws Exception {
            this.data = data;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            this.sha256 = hex.toString();
            fields.put("contentType", "application/octet-stream");
        }

        // An update keeps the fields whose headers are empty, and the custom entries when none is sent.
        void setMeta(RecordedRequest request, boolean update) {
            for (String[] field : FIELDS) {
                String value = request.getHeaders().get(field[0]);
                if (value != null && !value.isEmpty()) {
                    fields.put(field[1], value);
                }
            }
            Map<String, String> sent = new TreeMap<>();
            for (String name : request.getHeaders().names()) {
                if (name.regionMatches(true, 0, META_PREFIX, 0, META_PREFIX.length())) {
                    sent.put(name.substring(META_PREFIX.length()), request.getHeaders().get(name));
                }
            }
            if (!update || !sent.isEmpty()) {
                custom = sent;
            }
        }

        JSONObject info(String key) throws Exception {
            JSONObject info = new JSONObject(fields).put("name", key.substring(key.lastIndexOf('/') + 1))
                .put("size", data.length).put("sha256", sha256).put("createTime", created).put("updateTime", updated);
            return info.put("metadata", new JSONObject(custom));
        }
    }
}
