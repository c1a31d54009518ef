/*
 * Runs one Robolectric test that starts a local GatewayServer, builds the default
 * AGConnectInstance from that server's configuration, and then drives functions, anonymous auth,
 * storage and the cloud database in turn, printing each result. The initialize call has to come
 * first, because AGConnectAuth.getInstance() and the other entry points read the default instance.
 * Each asynchronous task is blocked on with AsyncExecutor.await for at most 10 seconds. The
 * try-with-resources block closes the gateway only after every step has finished.
 */
package example;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.ObjectTypeInfo;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;
import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.function.FunctionResult;
import com.huawei.agconnect.function.internal.FunctionCallableImpl;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows each part of the library at work against the gateway stand-in, with Robolectric as the Android host.
 * Run it with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** What the "sum" function answers. */
    public static class Sum {
        /**
         * Named like the "sum" key that the deployed handler puts in its JSON answer, which
         * getValue(Sum.class) reads back into this field.
         */
        public double sum;
    }

    /** The object type of the database part. */
    @PrimaryKeys({"id"})
    public static class Note extends CloudDBZoneObject {
        // The field named by @PrimaryKeys, so a later upsert with the same id overwrites instead
        // of adding; the query matches on it with equalTo("id", 2).
        public Integer id;
        public String text;

        public Note() {
            super(Note.class);
        }

        Note(int id, String text) {
            // Runs the no-argument constructor first so the base type gets Note.class before the
            // fields are set.
            this();
            this.id = id;
            this.text = text;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        try (GatewayServer gateway = new GatewayServer()) {
            // A later initialize would replace this default instance, and every service below
            // resolves through it.
            AGConnectInstance instance = AGConnectInstance.initialize(RuntimeEnvironment.getApplication(),
                    gateway.config());

            // Cloud functions: deploy a function on the stand-in and call it twice.
            gateway.deploy("sum", input -> {
                // The map passed to call() arrives here as a JSONObject whose "numbers" key holds
                // the list.
                JSONArray numbers = ((JSONObject) input).getJSONArray("numbers");
                double sum = 0;
                for (int i = 0; i < numbers.length(); i++) {
                    // Sums in double, so 1, 2, 3 gives 6.0 and 10, 20.5, 30 gives 60.5.
                    sum += numbers.getDouble(i);
                }
                return new JSONObject().put("sum", sum);
            });
            FunctionCallableImpl sum = new FunctionCallableImpl(instance, "sum");
            for (List<Number> numbers : Arrays.asList(Arrays.<Number>asList(1, 2, 3),
                    Arrays.<Number>asList(10, 20.5, 30))) {
                FunctionResult result = (FunctionResult) AsyncExecutor.await(
                        sum.call(Collections.singletonMap("numbers", numbers)), 10, TimeUnit.SECONDS);
                // Prints "sum of [1, 2, 3] = 6.0" for the first list.
                System.out.println("sum of " + numbers + " = " + result.getValue(Sum.class).sum);
            }

            // Auth: sign in anonymously and print the uid.
            AGConnectUser user = AsyncExecutor.await(AGConnectAuth.getInstance().signInAnonymously(), 10,
                    TimeUnit.SECONDS).getUser();
            // AGConnectAuth.getInstance() finds its implementation through the default instance's
            // service table.
            System.out.println("auth: signed in anonymously, uid " + user.getUid());

            // Cloud storage: upload a small text, download it back and print it.
            StorageReference file = AGCStorageManagement.getInstance(instance, "bucket-1")
                    .getStorageReference("notes/hello.txt");
            AsyncExecutor.await(file.putBytes("Hello from cloud storage".getBytes(StandardCharsets.UTF_8), null),
                    10, TimeUnit.SECONDS);
            // 1024 exceeds the 24 bytes uploaded, and the bytes are decoded as UTF-8 to match the
            // upload's encoding.
            byte[] back = (byte[]) AsyncExecutor.await(file.getBytes(1024), 10, TimeUnit.SECONDS);
            System.out.println("storage: " + file.getPath() + " holds \"" + new String(back, StandardCharsets.UTF_8)
                    + "\"");

            // Cloud database: create a type, open a zone, upsert two objects and query one back.
            AGConnectCloudDB.initialize(RuntimeEnvironment.getApplication());
            AGConnectCloudDB cloudDB = AGConnectCloudDB.getInstance(instance, AGConnectAuth.getInstance());
            ObjectTypeInfo types = new ObjectTypeInfo();
            types.setObjectTypes(new ArrayList<>(Collections.singletonList(Note.class)));
            // Note is registered before the zone is opened and used.
            cloudDB.createObjectType(types);
            CloudDBZone zone = cloudDB.openCloudDBZone(new CloudDBZoneConfig("Notes",
                    CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE,
                    CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC), true);
            // Stores ids 1 and 2, so the query below matches exactly one object.
            AsyncExecutor.await(zone.executeUpsert(Arrays.asList(new Note(1, "first"), new Note(2, "second"))),
                    10, TimeUnit.SECONDS);
            CloudDBZoneSnapshot<Note> found = (CloudDBZoneSnapshot<Note>) AsyncExecutor.await(zone.executeQuery(
                    CloudDBZoneQuery.where(Note.class).equalTo("id", 2),
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT), 10, TimeUnit.SECONDS);
            // get(0) throws if nothing matched; here it yields note 2, printed as "note 2 says
            // "second"".
            Note note = found.getSnapshotObjects().get(0);
            System.out.println("database: note " + note.id + " says \"" + note.text + "\"");
            // Closes the zone inside the try block, before the gateway itself is closed.
            cloudDB.closeCloudDBZone(zone);
        }
    }
}
