/*
 * Exercises the Cloud DB client end to end against an in-process gateway, one fresh client and one
 * open "Books" cloud-cache zone per test. setUp initialises the app instance, then the Cloud DB,
 * registers Book and Shelf, and opens the zone, and tearDown resets the engine shadows and closes
 * the gateway. Most tests seed four books through upsertBooks, then check results through the
 * await, failure, query, objects and ids helpers. await blocks on a task for up to ten seconds;
 * failure expects the task to fail and returns its cause.
 */
package com.huawei.agconnect.cloud.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneAccessProperty;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import clouddb.CloudDbEngine;
import clouddb.CloudDbShadows;

import gateway.GatewayServer;
import models.Book;
import models.Shelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Android application that both initialise calls need.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDBTest {
    /**
     * In-process gateway whose config() the client is initialised against; it is closed after each
     * test.
     */
    private GatewayServer gateway;

    /**
     * Client rebuilt in each setUp, so tests share no registered types or zones.
     */
    private AGConnectCloudDB cloudDB;

    /**
     * Zone "Books", opened in setUp with cloud cache and created if absent; most tests read and
     * write through it.
     */
    private CloudDBZone zone;

    /**
     * The steps run in order: the app instance first, because getInstance reads it, and the object
     * types before the zone opens.
     */
    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer();
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
        AGConnectCloudDB.initialize(RuntimeEnvironment.getApplication());
        cloudDB = AGConnectCloudDB.getInstance(AGConnectInstance.getInstance(), AGConnectAuth.getInstance());
        // Format version 2 is the value the client accepts; createObjectTypeChecksTheInfo shows
        // that version 1 is rejected.
        cloudDB.createObjectType(types(2, Book.class, Shelf.class));
        // The true argument asks for the zone to be created if it does not exist; passing false
        // for a deleted zone fails, as zonesOpenListCloseAndDelete shows.
        zone = cloudDB.openCloudDBZone(config("Books", CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE), true);
    }

    /**
     * Resetting the shadows and closing the gateway lets the next test's setUp start from empty
     * storage.
     */
    @After
    public void tearDown() throws Exception {
        CloudDbShadows.reset();
        gateway.close();
    }

    /**
     * Builds type info from a mutable copy of the classes; a class passed twice is not removed, so
     * the duplicate check can be tested.
     */
    static ObjectTypeInfo types(int formatVersion, Class<?>... classes) {
        ObjectTypeInfo info = new ObjectTypeInfo();
        info.setObjectTypes(new ArrayList<>(Arrays.asList(classes)));
        info.setFormatVersion(formatVersion);
        return info;
    }

    /**
     * Every config built here is public, so tests differ only in name and sync mode.
     */
    static CloudDBZoneConfig config(String name, CloudDBZoneSyncProperty sync) {
        return new CloudDBZoneConfig(name, sync, CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC);
    }

    /**
     * Unchecked cast to the caller's expected type; a wrong type shows up as a ClassCastException
     * at the call site, not here.
     */
    @SuppressWarnings("unchecked")
    static <T> T await(ResultTask task) throws Exception {
        return (T) AsyncExecutor.await(task, 10, TimeUnit.SECONDS);
    }

    /**
     * Returns the cause of the ExecutionException, so tests can check the library's own exception
     * type and message instead of the wrapper.
     */
    static Exception failure(ResultTask task) throws Exception {
        try {
            AsyncExecutor.await(task, 10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return (Exception) e.getCause();
        }
        // Thrown outside the try, so a task that succeeds fails the test rather than returning
        // null.
        throw new AssertionError("the task succeeded");
    }

    /**
     * Drains the snapshot's iterator into a list and then releases the snapshot, so a snapshot
     * passed here must not be read again.
     */
    static <T extends CloudDBZoneObject> List<T> objects(CloudDBZoneSnapshot<T> snapshot) throws Exception {
        List<T> list = new ArrayList<>();
        CloudDBZoneObjectList<T> objects = snapshot.getSnapshotObjects();
        while (objects.hasNext()) {
            list.add(objects.next());
        }
        // Release comes only after every object has been copied out, so the returned list stays
        // usable afterwards.
        snapshot.release();
        return list;
    }

    <T extends CloudDBZoneObject> List<T> query(CloudDBZoneQuery<T> query) throws Exception {
        // Always uses the default policy on the shared zone; the explicit type witness fixes what
        // await casts to.
        return objects(this.<CloudDBZoneSnapshot<T>>await(
                zone.executeQuery(query, CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)));
    }

    /**
     * Keeps the list order, so the asserts below check ordering as well as membership.
     */
    static List<Integer> ids(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.id);
        }
        return ids;
    }

    /**
     * Seeds ids 1 to 4 with prices 10.5, 20.0, 30.25 and 5.0; book 4 has a null author, which the
     * null, count and not-equal checks rely on.
     */
    void upsertBooks() throws Exception {
        List<Book> books = Arrays.asList(new Book(1, "ann", 10.5), new Book(2, "bob", 20.0),
                new Book(3, "abe", 30.25), new Book(4, null, 5.0));
        // Only book 2 gets a title, so a later read can tell a set title from the default.
        books.get(1).title = "Brave";
        // One batch of four objects reports 4 written.
        assertEquals(4, (int) await(zone.executeUpsert(books)));
    }

    /**
     * Each bad ObjectTypeInfo is rejected synchronously with an IllegalArgumentException whose
     * message names the rule it broke.
     */
    @Test
    public void createObjectTypeChecksTheInfo() throws Exception {
        try {
            cloudDB.createObjectType(types(1, Book.class));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("format version"));
        }
        try {
            // The same class listed twice gives two types with one name.
            cloudDB.createObjectType(types(2, Book.class, Book.class));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("same object type name"));
        }
        ObjectTypeInfo older = types(2, Book.class);
        // An object type version of 0 fails because the version must be greater than 0.
        older.setObjectTypeVersion(0);
        try {
            cloudDB.createObjectType(older);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("greater than 0"));
        }
        // The schema name comes out as the simple class name "Book".
        CloudDBZoneObjectSchema book = CloudDBZoneObjectSchema.build(Book.class);
        CloudDBZoneObjectSchema.build(Shelf.class);
        assertEquals("Book", book.getSchemaName());
    }

    /**
     * Covers the zone lifecycle: open a local-only zone, list configs, keep data across a close,
     * refuse to delete an open zone, then delete and fail to reopen without create.
     */
    @Test
    public void zonesOpenListCloseAndDelete() throws Exception {
        CloudDBZoneConfig local = config("Notes", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        // openCloudDBZone2 returns a task, unlike openCloudDBZone, which returns the zone
        // directly.
        CloudDBZone notes = await(cloudDB.openCloudDBZone2(local, true));
        assertEquals("Notes", notes.getID());
        List<String> names = new ArrayList<>();
        for (CloudDBZoneConfig config : cloudDB.getCloudDBZoneConfigs()) {
            names.add(config.getCloudDBZoneName() + "/" + config.getSyncProperty() + "/" + config.getPersistenceEnabled());
        }
        // Configs are listed in opening order, and persistence is on unless it was disabled.
        assertEquals(Arrays.asList("Books/CLOUDDBZONE_CLOUD_CACHE/true", "Notes/CLOUDDBZONE_LOCAL_ONLY/true"), names);
        await(notes.executeUpsert(new Shelf("a", 1, 3)));
        cloudDB.closeCloudDBZone(notes);
        // Closing clears the zone's ID, so a closed handle no longer names its zone.
        assertNull(notes.getID());
        // Reopening with create set to false finds the existing zone, and the shelf written before
        // the close is still there because persistence is on.
        CloudDBZone reopened = cloudDB.openCloudDBZone(local, false);
        List<Shelf> kept = objects(this.<CloudDBZoneSnapshot<Shelf>>await(reopened.executeQuery(
                CloudDBZoneQuery.where(Shelf.class), CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY)));
        assertEquals("a", kept.get(0).room);
        try {
            // Deleting is refused while a handle to the zone is open.
            cloudDB.deleteCloudDBZone("Notes");
            fail();
        } catch (AGConnectCloudDBException expected) {
            assertTrue(expected.getMessage().contains("close it first"));
        }
        cloudDB.closeCloudDBZone(reopened);
        cloudDB.deleteCloudDBZone("Notes");
        // Once deleted, opening without create fails inside the task rather than throwing.
        assertTrue(failure(cloudDB.openCloudDBZone2(local, false)) instanceof AGConnectCloudDBException);
    }

    /**
     * Rebuilds the client after closing the gateway and expects a cloud-cache zone to fail to open
     * over a client token, while a local zone is checked only for its persistence setting.
     */
    @Test
    public void openingACloudZoneNeedsAClientToken() throws Exception {
        // Reset before re-initialising, so the new client does not reuse state from setUp.
        CloudDbShadows.reset();
        gateway.close();
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication(), gateway.config());
        AGConnectCloudDB.initialize(RuntimeEnvironment.getApplication());
        cloudDB = AGConnectCloudDB.getInstance(AGConnectInstance.getInstance(), AGConnectAuth.getInstance());
        cloudDB.createObjectType(types(2, Book.class));
        Exception error = failure(cloudDB.openCloudDBZone2(
                config("Other", CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE), true));
        assertTrue(error.getMessage(), error.getMessage().contains("client token"));
        CloudDBZoneConfig local = config("Notes", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        // A local-only zone with persistence off is rejected at once with an
        // IllegalArgumentException.
        local.setPersistenceEnabled(false);
        try {
            cloudDB.openCloudDBZone(local, true);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("persistence"));
        }
    }

    /**
     * Upserting an existing id replaces the stored object; deleting reports how many objects were
     * removed, and 0 for one already gone.
     */
    @Test
    public void upsertAndDeleteObjects() throws Exception {
        upsertBooks();
        Book changed = new Book(1, "ann", 12.0);
        // Comparing engine handle counts before and after the upsert checks that the call frees
        // every handle it opens.
        int handles = CloudDbEngine.liveHandles();
        assertEquals(1, (int) await(zone.executeUpsert(changed)));
        assertEquals(handles, CloudDbEngine.liveHandles());
        List<Book> books = query(CloudDBZoneQuery.where(Book.class).orderByAsc("id"));
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(books));
        assertEquals(12.0, books.get(0).price, 0);
        // The new Book(1, ...) never set a title, and the test expects "untitled" back for it.
        assertEquals("untitled", books.get(0).title);
        assertEquals("Brave", books.get(1).title);
        assertTrue(books.get(0).onSale);
        // Delete matches by key: the object passed is the local one, not a queried copy.
        assertEquals(1, (int) await(zone.executeDelete(changed)));
        assertEquals(2, (int) await(zone.executeDelete(Arrays.asList(books.get(1), books.get(2)))));
        assertEquals(Collections.singletonList(4), ids(query(CloudDBZoneQuery.where(Book.class))));
        // Deleting id 1 a second time removes nothing and returns 0.
        assertEquals(0, (int) await(zone.executeDelete(changed)));
    }

    /**
     * Writes one book with every field type set, then finds it by filtering on each of those
     * fields at once, so a round-trip mismatch in any type yields an empty result.
     */
    @Test
    public void everyFieldTypeComesBack() throws Exception {
        Book book = new Book(7, "eve", 1.25);
        book.onSale = false;
        book.shelf = (byte) 3;
        book.pages = (short) 320;
        book.isbn = 9780000000001L;
        book.rating = 4.5f;
        // A Date built from epoch milliseconds must come back equal to the millisecond.
        book.published = new Date(1700000000000L);
        book.summary = new Text("a long story");
        book.cover = new byte[] {1, 2, 3};
        await(zone.executeUpsert(book));
        // get(0) throws if any filter fails to match, so a lost or altered value in any of the
        // seven fields fails the test here.
        Book back = query(CloudDBZoneQuery.where(Book.class).equalTo("published", book.published)
                .and().equalTo("rating", 4.5f).and().equalTo("onSale", false).and().equalTo("shelf", (byte) 3)
                .and().equalTo("pages", (short) 320).and().equalTo("isbn", 9780000000001L)
                .and().equalTo("summary", new Text("a long story"))).get(0);
        assertEquals("eve", back.author);
        assertFalse(back.onSale);
        assertEquals(Byte.valueOf((byte) 3), back.shelf);
        assertEquals(Short.valueOf((short) 320), back.pages);
        assertEquals(Long.valueOf(9780000000001L), back.isbn);
        assertEquals(4.5f, back.rating, 0);
        assertEquals(book.published, back.published);
        assertEquals(book.summary, back.summary);
        // The cover is compared by content, because array equals only compares identity.
        assertTrue(Arrays.equals(book.cover, back.cover));
    }

    /**
     * Each condition is checked against the four seeded books; for example lessThan 20.0 sorted by
     * price gives book 4 at 5.0 and then book 1 at 10.5.
     */
    @Test
    public void queryConditions() throws Exception {
        upsertBooks();
        assertEquals(Arrays.asList(2), ids(query(CloudDBZoneQuery.where(Book.class).equalTo("author", "bob"))));
        // Book 4, whose author is null, is not returned by notEqualTo, so only 1 and 3 remain.
        assertEquals(Arrays.asList(1, 3), ids(query(CloudDBZoneQuery.where(Book.class).notEqualTo("author", "bob")
                .orderByAsc("id"))));
        // Price 20.0 is excluded by lessThan and included by lessThanOrEqualTo below, which gives
        // 2, 1, 4 in descending price.
        assertEquals(Arrays.asList(4, 1), ids(query(CloudDBZoneQuery.where(Book.class).lessThan("price", 20.0)
                .orderByAsc("price"))));
        assertEquals(Arrays.asList(2, 1, 4), ids(query(CloudDBZoneQuery.where(Book.class)
                .lessThanOrEqualTo("price", 20.0).orderByDesc("price"))));
        assertEquals(Arrays.asList(3), ids(query(CloudDBZoneQuery.where(Book.class).greaterThan("price", 20.0))));
        assertEquals(Arrays.asList(2, 3), ids(query(CloudDBZoneQuery.where(Book.class)
                .greaterThanOrEqualTo("id", 2).and().lessThan("id", 4).orderByAsc("id"))));
        assertEquals(Arrays.asList(1, 3), ids(query(CloudDBZoneQuery.where(Book.class)
                .in("author", new String[] {"ann", "abe"}).orderByAsc("id"))));
        assertEquals(Arrays.asList(1, 3), ids(query(CloudDBZoneQuery.where(Book.class).beginsWith("author", "a")
                .orderByAsc("id"))));
        assertEquals(Arrays.asList(2), ids(query(CloudDBZoneQuery.where(Book.class).contains("author", "o"))));
        assertEquals(Arrays.asList(3), ids(query(CloudDBZoneQuery.where(Book.class).endsWith("author", "be"))));
        assertEquals(Arrays.asList(4), ids(query(CloudDBZoneQuery.where(Book.class).isNull("author"))));
        assertEquals(3, query(CloudDBZoneQuery.where(Book.class).isNotNull("author")).size());
        // Grouping binds the or before the and: (id 1 or id 4) and price under 15 keeps 1 (10.5)
        // and 4 (5.0).
        assertEquals(Arrays.asList(1, 4), ids(query(CloudDBZoneQuery.where(Book.class).beginGroup()
                .equalTo("id", 1).or().equalTo("id", 4).endGroup().and().lessThan("price", 15.0)
                .orderByAsc("id"))));
        // limit(2, 1) skips one and takes two of ids 1 to 4, giving 2 and 3.
        assertEquals(Arrays.asList(2, 3), ids(query(CloudDBZoneQuery.where(Book.class).orderByAsc("id").limit(2, 1))));
        // Descending price is 30.25, 20.0, 10.5, 5.0, so a limit of two gives books 3 and 2.
        assertEquals(Arrays.asList(3, 2), ids(query(CloudDBZoneQuery.where(Book.class).orderByDesc("price").limit(2))));
    }

    /**
     * Every policy returns all four books, and only the local-only policy reports a result that
     * did not come from the cloud.
     */
    @Test
    public void queryPolicies() throws Exception {
        upsertBooks();
        for (CloudDBZoneQueryPolicy policy : CloudDBZoneQueryPolicy.values()) {
            CloudDBZoneSnapshot<Book> snapshot = await(zone.executeQuery(CloudDBZoneQuery.where(Book.class), policy));
            assertEquals(policy != CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY, snapshot.isFromCloud());
            assertEquals(4, objects(snapshot).size());
        }
        // A local-only zone has no cloud, so a cloud-only query on it fails inside the task.
        CloudDBZone local = cloudDB.openCloudDBZone(config("Notes", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY), true);
        assertTrue(failure(local.executeQuery(CloudDBZoneQuery.where(Book.class),
                CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)) instanceof AGConnectCloudDBException);
    }

    /**
     * An unsynced query lists only writes that have not yet reached the cloud: none while online,
     * the offline upsert while disabled, and none again after the network is enabled.
     */
    @Test
    public void unsyncedQueryListsPendingWrites() throws Exception {
        upsertBooks();
        CloudDBZoneSnapshot<Book> synced = await(zone.executeQueryUnsynced(CloudDBZoneQuery.where(Book.class)));
        assertFalse(synced.hasPendingWrites());
        // The seeded books were already synced, so nothing is pending.
        assertEquals(0, objects(synced).size());
        // With the network disabled the upsert still succeeds and stays pending locally.
        cloudDB.disableNetwork("Books");
        await(zone.executeUpsert(new Book(9, "zed", 1.0)));
        CloudDBZoneSnapshot<Book> pending = await(zone.executeQueryUnsynced(CloudDBZoneQuery.where(Book.class)));
        assertTrue(pending.hasPendingWrites());
        assertEquals(Arrays.asList(9), ids(objects(pending)));
        // After enabling, the next unsynced query finds nothing pending for book 9.
        cloudDB.enableNetwork("Books");
        assertEquals(0, objects(this.<CloudDBZoneSnapshot<Book>>await(
                zone.executeQueryUnsynced(CloudDBZoneQuery.where(Book.class)))).size());
    }

    /**
     * A query turns into a SQL fragment with placeholders plus separate arguments; the author
     * field maps to the column auth_name.
     */
    @Test
    public void conditionsBecomeSqlAndArguments() {
        FetchRequest request = CloudDBZoneQuery.where(Book.class).beginGroup().equalTo("id", 1).or()
                .equalTo("id", 2).endGroup().and().beginsWith("author", "ab").and().in("price", new Double[] {1.0, 2.0})
                .getFetchRequest();
        // Each condition is prefixed with "and", the group is in brackets, beginsWith becomes
        // like, and in gets one placeholder per element.
        assertEquals(" and (\"id\" = ?  or \"id\" = ? ) and \"auth_name\" like ?  and \"price\" IN  ( ? ,? )",
                request.getSqlRequest().toString());
        // Five arguments: ids 1 and 2, the "ab" pattern, and the two prices.
        assertEquals(5, request.getArgCount());
        // The request is destroyed once read, since it is not run.
        request.destroy();
    }

    /**
     * Query builders check their input at once: too many conditions, a value whose type differs
     * from the field's, and a range operator on a boolean field.
     */
    @Test
    public void queriesAreChecked() {
        CloudDBZoneQuery<Book> query = CloudDBZoneQuery.where(Book.class);
        try {
            // The loop adds one condition per pass; the limit is hit before all 31 passes finish,
            // or fail() below is reached.
            for (int i = 0; i < 31; i++) {
                query.equalTo("id", i).or();
            }
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Query type exceeds the limit.", expected.getMessage());
        }
        try {
            // An int given for the double field price is a type mismatch; no widening is done.
            CloudDBZoneQuery.where(Book.class).equalTo("price", 1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("mismatches"));
        }
        try {
            CloudDBZoneQuery.where(Book.class).greaterThan("onSale", "x");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("type"));
        }
    }

    /**
     * Bad field values fail inside the returned task, while a batch mixing types or over the size
     * limit is rejected at the call with an IllegalArgumentException.
     */
    @Test
    public void objectsAreChecked() throws Exception {
        // A 201-character author is one past the limit of 200 named in the error.
        Book tooLong = new Book(1, new String(new char[201]).replace('\0', 'x'), 1.0);
        assertTrue(failure(zone.executeUpsert(tooLong)).getMessage().contains("200"));
        // A null id fails in the task with a Cloud DB exception.
        assertTrue(failure(zone.executeUpsert(new Book(null, "x", 1.0))) instanceof AGConnectCloudDBException);
        try {
            // A batch must hold one object type, here Book and Shelf mixed.
            zone.executeUpsert(Arrays.asList(new Book(1, "a", 1.0), new Shelf("a", 1, 1)));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("one object type"));
        }
        List<Book> many = new ArrayList<>();
        // 1001 books exceeds the batch limit, so the size limit is 1000 or fewer.
        for (int i = 0; i < 1001; i++) {
            many.add(new Book(i, "a", 1.0));
        }
        try {
            zone.executeUpsert(many);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("exceeds the limit"));
        }
    }

    /**
     * Cursor queries order by price, 5.0, 10.5, 20.0, 30.25 (ids 4, 1, 2, 3), and use book 1 from
     * the first page as the cursor.
     */
    @Test
    public void paginatedQueries() throws Exception {
        upsertBooks();
        List<Book> first = query(CloudDBZoneQuery.where(Book.class).orderByAsc("price").limit(2));
        assertEquals(Arrays.asList(4, 1), ids(first));
        Book last = first.get(1);
        // startAfter book 1 gives the next page, books 2 and 3.
        assertEquals(Arrays.asList(2, 3), ids(query(CloudDBZoneQuery.where(Book.class).orderByAsc("price")
                .startAfter(last).limit(2))));
        // startAt includes the cursor object itself, giving 1 and then 2.
        assertEquals(Arrays.asList(1, 2), ids(query(CloudDBZoneQuery.where(Book.class).orderByAsc("price")
                .startAt(last).limit(2))));
        // endAt keeps everything up to and including book 1, while endBefore drops it, leaving
        // only book 4.
        assertEquals(Arrays.asList(4, 1), ids(query(CloudDBZoneQuery.where(Book.class).orderByAsc("price")
                .endAt(last))));
        assertEquals(Arrays.asList(4), ids(query(CloudDBZoneQuery.where(Book.class).orderByAsc("price")
                .endBefore(last))));
        // In descending order 3, 2, 1, 4, the books after book 1 are only book 4.
        assertEquals(Arrays.asList(4), ids(query(CloudDBZoneQuery.where(Book.class).orderByDesc("price")
                .startAfter(last))));
        // Cursors are refused with a contains condition, and also on unsynced queries; both fail
        // inside the task.
        CloudDBZoneQuery<Book> contains = CloudDBZoneQuery.where(Book.class).contains("author", "a").startAt(last);
        assertTrue(failure(zone.executeQuery(contains, CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT))
                .getMessage().contains("pagination only support"));
        assertTrue(failure(zone.executeQueryUnsynced(CloudDBZoneQuery.where(Book.class).startAt(last)))
                .getMessage().contains("pagination"));
    }

    /**
     * Aggregates over the seeded books: sum of prices 65.75, average 65.75 / 4 = 16.4375, sum of
     * ids 10, maximum id 4, minimum price 5.0.
     */
    @Test
    public void aggregates() throws Exception {
        upsertBooks();
        CloudDBZoneQueryPolicy policy = CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT;
        CloudDBZoneQuery<Book> all = CloudDBZoneQuery.where(Book.class);
        // The average comes back as a Double, the maximum of an int field as an Integer, and a
        // count as a Long.
        assertEquals(16.4375, (Double) await(zone.executeAverageQuery(all, "price", policy)), 1e-9);
        assertEquals(10L, ((Number) await(zone.executeSumQuery(all, "id", policy))).longValue());
        assertEquals(65.75, ((Number) await(zone.executeSumQuery(all, "price", policy))).doubleValue(), 1e-9);
        assertEquals(4, (int) (Integer) await(zone.executeMaximumQuery(all, "id", policy)));
        assertEquals(5.0, (Double) await(zone.executeMinimalQuery(all, "price", policy)), 0);
        // The count of author skips book 4's null, so 3 and not 4.
        assertEquals(3L, (long) (Long) await(zone.executeCountQuery(all, "author", policy)));
        CloudDBZoneQuery<Book> cheap = CloudDBZoneQuery.where(Book.class).lessThan("price", 20.0);
        // Under 20.0 only 10.5 and 5.0 remain, so the average is 7.75 and the count 2.
        assertEquals(7.75, (Double) await(zone.executeAverageQuery(cheap, "price", policy)), 1e-9);
        assertEquals(2L, (long) (Long) await(zone.executeCountQuery(cheap, "id", policy)));
        CloudDBZoneQuery<Book> none = CloudDBZoneQuery.where(Book.class).greaterThan("price", 100.0);
        // With no rows the average is 0.0 but the maximum is null.
        assertEquals(0.0, (Double) await(zone.executeAverageQuery(none, "price", policy)), 0);
        assertNull(await(zone.executeMaximumQuery(none, "price", policy)));
    }

    /**
     * A subscription on author "bob" gets an initial snapshot, then one per change that touches a
     * matching book, and nothing after the handler is removed.
     */
    @Test
    public void snapshotListeners() throws Exception {
        upsertBooks();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Records each snapshot as the current ids, then the upserted ids, then the deleted ids,
        // then releases it; a read error is recorded in place of the line.
        OnSnapshotListener<Book> listener = (snapshot, error) -> {
            try {
                heard.add(ids(objects(snapshot.getSnapshotObjects())) + " +" + ids(objects(snapshot.getUpsertedObjects()))
                        + " -" + ids(objects(snapshot.getDeletedObjects())));
                snapshot.release();
            } catch (AGConnectCloudDBException e) {
                heard.add(e.toString());
            }
        };
        // Only equalTo conditions are allowed in a subscription, as subscriptionsAreChecked shows.
        ListenerHandler handler = zone.subscribeSnapshot(CloudDBZoneQuery.where(Book.class).equalTo("author", "bob"),
                CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT, listener);
        await(zone.executeUpsert(new Book(2, "bob", 21.0)));
        // Book 5 is by ann, so it raises no event.
        await(zone.executeUpsert(new Book(5, "ann", 1.0)));
        await(zone.executeDelete(new Book(2, "bob", 21.0)));
        // A zone with a live subscription cannot be closed, and the handle stays open.
        try {
            cloudDB.closeCloudDBZone(zone);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(zone.hasSnapshot());
        }
        // Waits for the three expected events before removing the handler, because they arrive on
        // another thread.
        waitFor(heard, 3);
        // After removal, book 6 by bob must not add a fourth entry.
        handler.remove();
        await(zone.executeUpsert(new Book(6, "bob", 1.0)));
        // Initial [2], then book 2 upserted while still matching, then book 2 deleted with nothing
        // left.
        assertEquals(Arrays.asList("[2] +[] -[]", "[2] +[2] -[]", "[] +[] -[2]"), heard);
        cloudDB.closeCloudDBZone(zone);
    }

    /**
     * Overload for object lists from snapshots, read by index; get can throw the Cloud DB
     * exception.
     */
    static List<Integer> ids(CloudDBZoneObjectList<Book> list) throws AGConnectCloudDBException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.get(i).id);
        }
        return ids;
    }

    /**
     * Copies by index and leaves releasing to whoever owns the snapshot.
     */
    static List<Book> objects(CloudDBZoneObjectList<Book> list) throws AGConnectCloudDBException {
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            books.add(list.get(i));
        }
        return books;
    }

    /**
     * Polls every 50 ms for at most 100 tries, so about five seconds, and returns without failing;
     * the caller's assert reports a shortfall.
     */
    static void waitFor(List<String> heard, int count) throws InterruptedException {
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Subscriptions are checked at the call: a range condition and the local-only policy are both
     * refused.
     */
    @Test
    public void subscriptionsAreChecked() throws Exception {
        OnSnapshotListener<Book> listener = (snapshot, error) -> { };
        try {
            // greaterThan is refused because subscriptions support only equalTo conditions.
            zone.subscribeSnapshot(CloudDBZoneQuery.where(Book.class).greaterThan("id", 1),
                    CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT, listener);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Only support EqualTo"));
        }
        try {
            zone.subscribeSnapshot(CloudDBZoneQuery.where(Book.class).equalTo("id", 1),
                    CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY, listener);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("LOCAL_ONLY"));
        }
    }

    /**
     * A transaction whose read is changed by a write from outside before it commits is rerun, and
     * a transaction that reads after writing fails with nothing applied.
     */
    @Test
    public void transactions() throws Exception {
        upsertBooks();
        // Array cells are used because the lambda can only capture effectively final locals.
        int[] runs = {0};
        boolean done = await(zone.runTransaction(transaction -> {
            try {
                List<Book> books = transaction.executeQuery(CloudDBZoneQuery.where(Book.class).equalTo("id", 1));
                // On the first run only, book 1 is rewritten at 99.0 outside the transaction after
                // it was read, which forces a retry.
                if (runs[0]++ == 0) {
                    AsyncExecutor.await(zone.executeUpsert(new Book(1, "ann", 99.0)));
                }
                Book book = books.get(0);
                book.price = book.price + 1;
                transaction.executeUpsert(Collections.singletonList(book));
                transaction.executeDelete(Collections.singletonList(new Book(2, "bob", 20.0)));
                return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(done);
        // Two runs: the second reads 99.0 and stores 100.0, and book 2 is deleted.
        assertEquals(2, runs[0]);
        List<Book> books = query(CloudDBZoneQuery.where(Book.class).orderByAsc("id"));
        assertEquals(Arrays.asList(1, 3, 4), ids(books));
        assertEquals(100.0, books.get(0).price, 0);
        // The delete comes before the read, which breaks the rule that reads come first; the
        // checked exception is wrapped so the lambda can throw it.
        Exception error = failure(zone.runTransaction(transaction -> {
            transaction.executeDelete(Collections.singletonList(new Book(3, "abe", 1.0)));
            try {
                transaction.executeQuery(CloudDBZoneQuery.where(Book.class));
            } catch (AGConnectCloudDBException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        assertTrue(error.getMessage().contains("read need before all transaction write"));
        // Book 3 is still present, so the failed transaction's delete was not applied.
        assertEquals(3, query(CloudDBZoneQuery.where(Book.class)).size());
    }

    /**
     * Server status needs the network, and a disabled network keeps writes local and pending until
     * it is enabled again.
     */
    @Test
    public void serverStatusAndNetwork() throws Exception {
        long before = System.currentTimeMillis();
        ServerStatus status = await(zone.executeServerStatusQuery());
        assertTrue(status.getServerTimestamp() >= before);
        cloudDB.disableNetwork("Books");
        // With the network off the status query fails in its task.
        assertTrue(failure(zone.executeServerStatusQuery()) instanceof AGConnectCloudDBException);
        // The upsert still succeeds offline and is read back from local storage with pending
        // writes.
        await(zone.executeUpsert(new Book(1, "ann", 1.0)));
        CloudDBZoneSnapshot<Book> local = await(zone.executeQuery(CloudDBZoneQuery.where(Book.class),
                CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY));
        assertTrue(local.hasPendingWrites());
        assertFalse(local.isFromCloud());
        // A cloud-only query cannot run offline.
        assertTrue(failure(zone.executeQuery(CloudDBZoneQuery.where(Book.class),
                CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)) instanceof AGConnectCloudDBException);
        cloudDB.enableNetwork("Books");
        CloudDBZoneSnapshot<Book> cloud = await(zone.executeQuery(CloudDBZoneQuery.where(Book.class),
                CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY));
        // Once enabled, a cloud query shows no pending writes, so the offline write was synced.
        assertFalse(cloud.hasPendingWrites());
        assertTrue(cloud.isFromCloud());
        cloudDB.closeCloudDBZone(zone);
        // On a closed zone the query fails in its task with an IllegalArgumentException.
        assertTrue(failure(zone.executeServerStatusQuery()) instanceof IllegalArgumentException);
    }

    /**
     * Covers user keys and zone keys: the first key is set, bad key calls are refused, a key
     * change raises one event, and a zone opens only with its current key or a rekey from it.
     */
    @Test
    public void keys() throws Exception {
        List<AGConnectCloudDB.EventType> events = new ArrayList<>();
        cloudDB.addEventListener(events::add);
        int[] asked = {0};
        // The listener counts calls and always returns true.
        cloudDB.addDataEncryptionKeyListener(() -> ++asked[0] > 0);
        // Setting the first user key takes no old key.
        assertTrue(this.<Boolean>await(cloudDB.setUserKey("Key-one-1", null, true)));
        // These calls are refused: "weak" given an empty old key, and "Key-two-2" given an empty
        // old key once a key is set.
        assertTrue(failure(cloudDB.setUserKey("weak", "", true)) instanceof AGConnectCloudDBException);
        assertTrue(failure(cloudDB.setUserKey("Key-two-2", "")) instanceof AGConnectCloudDBException);
        await(cloudDB.setUserKey("Key-one-1", "Key-new-3"));
        // Only the change from the old key raises USER_KEY_CHANGED; the first set raised no event.
        assertEquals(Collections.singletonList(AGConnectCloudDB.EventType.USER_KEY_CHANGED), events);
        await(cloudDB.updateDataEncryptionKey());
        // Updating the data key calls the listener once.
        assertEquals(1, asked[0]);
        CloudDBZoneConfig secret = config("Secret", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        secret.setEncryptedKey("zone-key-1", null);
        cloudDB.closeCloudDBZone(cloudDB.openCloudDBZone(secret, true));
        CloudDBZoneConfig wrong = config("Secret", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        wrong.setEncryptedKey("zone-key-2", null);
        // The zone was created with zone-key-1, so opening it with zone-key-2 fails with a key
        // error.
        assertTrue(failure(cloudDB.openCloudDBZone2(wrong, false)).getMessage().contains("key"));
        CloudDBZoneConfig rekey = config("Secret", CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY);
        // Passing the old key and then the new one re-keys the zone while it opens.
        rekey.setEncryptedKey("zone-key-1", "zone-key-2");
        cloudDB.closeCloudDBZone(cloudDB.openCloudDBZone(rekey, false));
        // After the rekey, the config that failed before now opens.
        cloudDB.closeCloudDBZone(cloudDB.openCloudDBZone(wrong, false));
    }
}
