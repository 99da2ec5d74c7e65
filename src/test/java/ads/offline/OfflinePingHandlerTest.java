/*
 * Robolectric tests of OfflinePingHandler, whose constructors each give it a different role. The
 * roles are inserting an offline ping and scheduling it, building key data and primitives from a
 * KeyTypeManager, passing a load failure to a MediationListener, supplying a cache directory, and
 * writing a key-value pair or registering a preloader. Each test builds its own collaborators,
 * such as an in-memory table or a recording manager or listener, then checks what the handler
 * leaves in them. The scheduler is process-wide state in ClientUtils, so an @After hook resets it.
 */
package ads.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapi.AdError;
import internal.ByteString;
import internal.InternalAdError;
import internal.InvalidProtoException;
import internal.KeyData;
import internal.KeyFactory;
import internal.KeyTypeManager;
import internal.MediationAdapterHolder;
import internal.MediationListener;
import internal.OfflinePing;
import internal.OfflinePingDatabase;
import internal.ProtoMessage;
import loader.Preloader;
import util.ClientUtils;
import wrapper.ObjectWrapper;

@RunWith(RobolectricTestRunner.class)
public class OfflinePingHandlerTest {
    /**
     * This application context is the same instance that the scheduling test expects to receive.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearScheduler() {
        // Without this reset, a throwing scheduler set by one test would stay in ClientUtils for
        // later tests.
        ClientUtils.setOfflinePingScheduler(null);
    }

    // --- execute: the offline ping insert ---

    private static SQLiteDatabase pingTable() {
        // SQLiteDatabase.create(null) opens a fresh in-memory database with no cursor factory, so
        // tests share no rows.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The handler writes into this table when the database is passed to execute.
        db.execSQL("CREATE TABLE offline_buffered_pings (timestamp INTEGER, gws_query_id TEXT, url TEXT, event_state INTEGER)");
        return db;
    }

    private static void assertOneRow(SQLiteDatabase db) {
        // Checks that exactly one row exists, holding the ping's timestamp 1234, query id and url.
        // The stored event_state is 2, not the 3 the ping was built with.
        try (Cursor c = db.rawQuery("SELECT timestamp, gws_query_id, url, event_state FROM offline_buffered_pings", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1234L, c.getLong(0));
            assertEquals("q1", c.getString(1));
            assertEquals("https://ads.example/ping", c.getString(2));
            assertEquals(2, c.getInt(3));
        }
    }

    @Test
    public void executeWithoutSchedulerLeavesThePingBuffered() {
        SQLiteDatabase db = pingTable();
        OfflinePingHandler task = new OfflinePingHandler(new OfflinePingDatabase(context), new OfflinePing(1234L, "q1", "https://ads.example/ping", 3), 7);

        // ClientUtils returns no scheduler here, yet execute still inserts the row and returns
        // null.
        assertNull(task.execute(db));
        assertOneRow(db);
    }

    @Test
    public void executeWithSchedulerInsertsThenSchedulesForTheStoreContext() {
        SQLiteDatabase db = pingTable();
        List<Object> scheduled = new ArrayList<>();
        // The lambda implements OfflinePingScheduler's single method. It checks the row before
        // recording, which proves the insert happens before scheduling, then throws to simulate a
        // failed remote call.
        ClientUtils.setOfflinePingScheduler((ObjectWrapper<Context> w) -> {
            assertOneRow(db);
            scheduled.add(w.value);
            throw new RemoteException("sender gone");
        });
        OfflinePingHandler task = new OfflinePingHandler(new OfflinePingDatabase(context), new OfflinePing(1234L, "q1", "https://ads.example/ping", 3), 7);

        // A failing scheduler is only logged; the row stays.
        assertNull(task.execute(db));
        // The wrapped value is the context the OfflinePingDatabase was built with, and it was
        // scheduled exactly once.
        assertEquals(List.of(context), scheduled);
        // The scheduler's failure does not remove the already inserted row.
        assertOneRow(db);
    }

    // --- createKeyData / createPrimitive ---

    private static final class Key implements ProtoMessage {
        final ByteString bytes;

        Key(ByteString bytes) {
            this.bytes = bytes;
        }

        @Override
        public ByteString toByteString() {
            return bytes;
        }
    }

    /** Parses non-empty bytes into a Key; empty bytes are not a valid format. */
    private static final class Manager implements KeyTypeManager {
        /**
         * Records, in order, every key passed to validateKey.
         */
        final List<ProtoMessage> validated = new ArrayList<>();

        @Override
        public Set<Class<?>> supportedPrimitives() {
            // Runnable is the only supported primitive class, which the Void case below relies on.
            return Set.of(Runnable.class);
        }

        @Override
        public String getKeyType() {
            return "type.example/AesKey";
        }

        @Override
        public int getMaterialType() {
            return 3;
        }

        @Override
        public KeyFactory getKeyFactory() {
            return new KeyFactory(Key.class) {
                @Override
                public ProtoMessage parse(ByteString bytes) throws InvalidProtoException {
                    if (bytes.toByteArray().length == 0) {
                        throw new InvalidProtoException("empty");
                    }
                    return new Key(bytes);
                }
            };
        }

        @Override
        public void validateKey(ProtoMessage key) {
            validated.add(key);
        }

        @Override
        public Object getPrimitive(ProtoMessage key, Class<?> primitiveClass) {
            // Returns a string naming the requested class instead of a real primitive, so a test
            // can see which class was asked for.
            return "primitive of " + primitiveClass.getSimpleName();
        }
    }

    @Test
    public void createKeyDataTakesTypeAndMaterialFromTheManagerAndValueFromTheParsedKey() throws Exception {
        // The handler is used only through the PrimitiveSource interface here.
        PrimitiveSource source = new OfflinePingHandler(new Manager(), Runnable.class);

        KeyData data = source.createKeyData(new ByteString(new byte[]{1, 2}));
        assertEquals("type.example/AesKey", data.type);
        assertEquals(3, data.materialType);
        // {1, 2} parses to a Key holding the same bytes, so the key data's value round-trips
        // unchanged.
        assertArrayEquals(new byte[]{1, 2}, data.value.toByteArray());

        // Empty bytes make parse throw InvalidProtoException, which the handler wraps as the cause
        // of a GeneralSecurityException.
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> source.createKeyData(new ByteString(new byte[0])));
        assertTrue(e.getCause() instanceof InvalidProtoException);
    }

    @Test
    public void createPrimitiveValidatesTheKeyAndRejectsVoid() {
        Manager manager = new Manager();
        Key key = new Key(new ByteString(new byte[]{1}));

        assertEquals("primitive of Runnable", new OfflinePingHandler(manager, Runnable.class).createPrimitive(key));
        // getPrimitive's result is returned as is, and validateKey saw exactly this key once.
        assertEquals(List.of(key), manager.validated);

        PrimitiveSource forVoid = new OfflinePingHandler(manager, Void.class);
        // Void is rejected with a GeneralSecurityException.
        assertThrows(GeneralSecurityException.class, () -> forVoid.createPrimitive(key));
        // The count stays 1, so the Void request never reached validateKey.
        assertEquals(1, manager.validated.size());
    }

    // --- the callback roles ---

    private static final class Calls implements MediationListener {
        final List<String> calls = new ArrayList<>();
        /**
         * When true, the first callback throws after recording its call.
         */
        final boolean failFirst;

        Calls(boolean failFirst) {
            this.failFirst = failFirst;
        }

        @Override
        public void onAdFailedToLoadWithError(InternalAdError error) throws RemoteException {
            // Records the code, message and domain, so the test checks every field carried over
            // from AdError.
            calls.add("error " + error.code + " " + error.message + " " + error.domain);
            if (failFirst) {
                throw new RemoteException("listener gone");
            }
        }

        @Override
        public void onAdFailedToLoadWithMessage(int code, String message) {
            calls.add("message " + code + " " + message);
        }

        @Override
        public void onAdFailedToLoad(int code) {
            calls.add("code " + code);
        }
    }

    @Test
    public void onAdLoadFailedTellsTheListenerThreeWaysInOrderAndStopsAtARemoteException() {
        AdError error = new AdError(3, "No fill", "com.example.network");
        Calls listener = new Calls(false);
        new OfflinePingHandler(listener, new MediationAdapterHolder(new Object()), 0).onAdLoadFailed(error);
        // All three listener methods are called in this order, with code 3 and the message passed
        // through.
        assertEquals(List.of("error 3 No fill com.example.network", "message 3 No fill", "code 3"), listener.calls);

        Calls failing = new Calls(true);
        new OfflinePingHandler(failing, new MediationAdapterHolder(new Object()), 0).onAdLoadFailed(error);
        // A RemoteException from the first callback skips the other two, and onAdLoadFailed does
        // not rethrow it, since the test completes.
        assertEquals(List.of("error 3 No fill com.example.network"), failing.calls);
    }

    @Test
    public void getCacheDirectoryIsVolleyUnderTheCacheMadeOnceAndReused() {
        OfflinePingHandler supplier = new OfflinePingHandler(context, 14);

        File dir = supplier.getCacheDirectory();
        // The directory is "volley" under the context's cache directory.
        assertEquals(new File(context.getCacheDir(), "volley"), dir);
        // A second call returns the same File instance, so the value is created once and kept.
        assertSame(dir, supplier.getCacheDirectory());
    }

    @Test
    public void acceptWritesTheKeyValuePairAndApplyRegistersThePreloaderUnderTheName() {
        Map<String, String> sink = new HashMap<>();
        // The method reference is cast to internal.KeyValueSink so that accept can write the pair
        // given to the constructor.
        new OfflinePingHandler("gad_key", "gad_value", 0).accept((internal.KeyValueSink) sink::put);
        assertEquals(Map.of("gad_key", "gad_value"), sink);

        Map<String, Preloader> registered = new HashMap<>();
        // Any put into this map stands in for the registry's registration method.
        internal.PreloadRegistry registry = registered::put;
        // An anonymous subclass with no overrides, where only its identity matters to the
        // assertions.
        Preloader preloader = new Preloader() {
        };
        // apply returns the registry itself and registers the preloader under the name given at
        // construction.
        assertSame(registry, new OfflinePingHandler(registry, "banner", 0).apply(preloader));
        assertEquals(Map.of("banner", preloader), registered);
    }
}
