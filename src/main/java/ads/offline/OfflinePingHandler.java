/*
 * Packs many small, unrelated behaviours into one class: an int variant plus two untyped slots,
 * primary and secondary, whose contents each constructor sets and each interface method casts to
 * the types it needs. The constructors decide what the slots hold: a context pair for
 * cache-directory or provider lookup, empty singletons or a BigInteger and string pair, a key
 * manager with a primitive class for the key methods, or any two values given directly. Only
 * accept switches on variant. Every other method assumes the slots already hold its types, so
 * calling one on an instance built for another purpose fails with ClassCastException.
 */
package ads.offline;

import util.AdLogger;
import util.ClientUtils;
import util.OfflinePingScheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import common.ProtoKeyFactory;

import loader.Preloader;
import loader.PreloaderStep;

import java.io.File;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Objects;

import internal.AdEventListener;
import internal.ByteString;
import internal.CacheDirectorySupplier;
import internal.ContextBoundComponent;
import internal.DatabaseTask;
import internal.DefaultProvider;
import internal.EmptyConfig;
import internal.EmptyState;
import internal.FutureCallback;
import internal.InvalidProtoException;
import internal.KeyData;
import internal.KeyDataBuilder;
import internal.KeyTypeManager;
import internal.KeyValueSink;
import internal.MediationAdapterHolder;
import internal.MediationListener;
import internal.OfflinePing;
import internal.OfflinePingDatabase;
import internal.PreloadRegistry;
import internal.ProtoMessage;
import internal.ProvidedComponent;
import internal.Provider;
import internal.ResultListener;
import internal.UrlPingTask;
import internal.ValueConsumer;

public class OfflinePingHandler implements PrimitiveSource, CacheDirectorySupplier, mediation.MediationCallback, DatabaseTask, FutureCallback, ValueConsumer, Provider, ResultListener, PreloaderStep {
    // Selects which of the behaviours below this instance carries out.
    public final int variant;
    /**
     * Holds whatever the constructor put first, for example the application context, a
     * KeyTypeManager, an OfflinePingDatabase or a PreloadRegistry, depending on which methods the
     * instance serves.
     */
    public Object primary;
    /**
     * Holds the partner value for primary, such as a Context, a primitive Class, an OfflinePing, a
     * UrlPingTask or a registry name.
     */
    public Object secondary;

    public OfflinePingHandler(Context context, int type) {
        this.variant = type;
        // Type 14 keeps the given context in secondary and leaves primary null so
        // getCacheDirectory can fill it later; every other type stores the application context
        // rather than the given one, with a new DefaultProvider for get().
        if (type != 14) {
            this.primary = context.getApplicationContext();
            this.secondary = new DefaultProvider();
        } else {
            this.secondary = context;
            this.primary = null;
        }
    }

    public OfflinePingHandler(int type) {
        this.variant = type;
        // Type 6 starts with BigInteger.ONE and the string "0"; any other type gets the shared
        // empty state and empty config singletons.
        if (type != 6) {
            this.primary = EmptyState.INSTANCE;
            this.secondary = EmptyConfig.INSTANCE;
        } else {
            this.primary = BigInteger.ONE;
            this.secondary = "0";
        }
    }

    public OfflinePingHandler(KeyTypeManager keyManager, Class primitiveClass) {
        this.variant = 12;
        // Rejects a primitive class the manager does not list, but lets Void.class through;
        // createPrimitive then refuses Void when a primitive is requested.
        if (!keyManager.supportedPrimitives().contains(primitiveClass) && !Void.class.equals(primitiveClass)) {
            throw new IllegalArgumentException(String.format("Given internalKeyMananger %s does not support primitive class %s", keyManager.toString(), primitiveClass.getName()));
        } else {
            this.primary = keyManager;
            this.secondary = primitiveClass;
        }
    }

    public OfflinePingHandler(Object primary, Object secondary, int variant) {
        this.variant = variant;
        this.primary = primary;
        this.secondary = secondary;
    }

    // Like the three-argument constructor, but takes the two values in the opposite order.
    public OfflinePingHandler(Object secondary, Object primary, int variant, ReversedOrder marker) {
        this.variant = variant;
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public void accept(Object target) {
        // Variants 2, 3 and 5 only cast the target, so a target of another type throws
        // ClassCastException; any other variant writes the stored key and value strings into the
        // target sink.
        switch (this.variant) {
            case 2:
                AdEventListener x = (AdEventListener) target;
                return;
            case 3:
                AdEventListener y = (AdEventListener) target;
                return;
            case 5:
                AdEventListener z = (AdEventListener) target;
                return;
            default:
                String key = (String) this.primary;
                String value = (String) this.secondary;
                KeyValueSink sink = (KeyValueSink) target;
                sink.put(key, value);
                return;
        }
    }

    /**
     * Registers the given preloader under the name held in secondary and returns the same registry
     * it registered into.
     */
    @Override
    public PreloadRegistry apply(Preloader preloader) {
        ((PreloadRegistry) this.primary).register((String) this.secondary, preloader);
        return (PreloadRegistry) this.primary;
    }

    /**
     * Parses the serialized key format with the manager's key factory, then builds KeyData from
     * the manager's key type, the parsed message re-serialized as the value, and the manager's
     * material type; a parse failure becomes GeneralSecurityException.
     */
    public KeyData createKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException {
        try {
            ProtoMessage key = createKeyFactory().parse(serializedKeyFormat);
            KeyDataBuilder builder = KeyData.newBuilder();
            String keyType = ((KeyTypeManager) this.primary).getKeyType();
            // Each setter is preceded by the same check, which calls copyOnWrite and clears
            // isBuilt when the builder has already been built, so only the first setter after a
            // build pays for the copy.
            if (builder.isBuilt) {
                builder.copyOnWrite();
                builder.isBuilt = false;
            }
            KeyData.setType(builder.instance, keyType);
            ByteString keyValue = key.toByteString();
            if (builder.isBuilt) {
                builder.copyOnWrite();
                builder.isBuilt = false;
            }
            KeyData.setValue(builder.instance, keyValue);
            int materialType = ((KeyTypeManager) this.primary).getMaterialType();
            if (builder.isBuilt) {
                builder.copyOnWrite();
                builder.isBuilt = false;
            }
            KeyData.setMaterialType(builder.instance, materialType);
            return builder.build();
        } catch (InvalidProtoException e) {
            throw new GeneralSecurityException("Unexpected proto", e);
        }
    }

    /**
     * Inserts the ping held in secondary as one row of offline_buffered_pings through db, then
     * asks for the offline ping sender to be scheduled with the store's context; null is returned
     * on every path, and a RemoteException from scheduling is logged, not thrown, so the row stays
     * inserted.
     */
    @Override
    public Object execute(Object db) {
        OfflinePingDatabase store = (OfflinePingDatabase) this.primary;
        OfflinePing ping = (OfflinePing) this.secondary;
        // Fails early on a null store, before store.context is read below.
        Objects.requireNonNull(store);
        SQLiteDatabase writableDatabase = (SQLiteDatabase) db;
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", Long.valueOf(ping.timestamp));
        contentValues.put("gws_query_id", ping.gwsQueryId);
        contentValues.put("url", ping.url);
        // The stored event_state is one less than the ping's eventState, e.g. eventState 1 is
        // written as 0.
        contentValues.put("event_state", Integer.valueOf(ping.eventState - 1));
        writableDatabase.insert("offline_buffered_pings", null, contentValues);
        OfflinePingScheduler scheduler = ClientUtils.getOfflinePingScheduler(store.context);
        // With no scheduler the row is only buffered and nothing is scheduled.
        if (scheduler != null) {
            try {
                scheduler.schedule(new wrapper.ObjectWrapper<>(store.context));
                return null;
            } catch (RemoteException e) {
                AdLogger.error("Failed to schedule offline ping sender.", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Logs the adapter's class name with the error's code, message and domain, then reports the
     * failure to the listener in primary three ways: error object first, then code with message,
     * then code alone; a RemoteException from any of them skips the remaining calls and is logged
     * as a warning.
     */
    @Override
    public void onAdLoadFailed(adapi.AdError error) {
        try {
            String canonicalName = ((MediationAdapterHolder) this.secondary).adapter.getClass().getCanonicalName();
            int code = error.code;
            String message = error.message;
            String domain = error.domain;
            AdLogger.info(canonicalName + "failed to loaded mediation ad: ErrorCode = " + code + ". ErrorMessage = " + message + ". ErrorDomain = " + domain);
            ((MediationListener) this.primary).onAdFailedToLoadWithError(error.toInternal());
            ((MediationListener) this.primary).onAdFailedToLoadWithMessage(error.code, error.message);
            ((MediationListener) this.primary).onAdFailedToLoad(error.code);
        } catch (RemoteException e) {
            AdLogger.warn("", e);
        }
    }

    /**
     * Wraps the manager's key factory in a new ProtoKeyFactory on each call; createKeyData and
     * parseProto both parse through it.
     */
    public ProtoKeyFactory createKeyFactory() {
        return new ProtoKeyFactory(((KeyTypeManager) this.primary).getKeyFactory());
    }

    /**
     * Performs the same parse as createKeyData, but turns a parse failure into a
     * GeneralSecurityException naming the factory's format class and throws it through rethrow, so
     * callers receive a checked exception this method does not declare.
     */
    public ProtoMessage parseProto(ByteString serializedKey) {
        try {
            return createKeyFactory().parse(serializedKey);
        } catch (InvalidProtoException e) {
            String typeName = ((KeyTypeManager) this.primary).getKeyFactory().formatClass.getName();
            throw rethrow(new GeneralSecurityException("Failures parsing proto of type " + typeName, e));
        }
    }

    /**
     * onFailure and onSuccess both format the same URL from the task's context, config and params
     * and report it; the only difference is the result argument, null here and the received string
     * in onSuccess.
     */
    @Override
    public void onFailure(Throwable throwable) {
        ((UrlPingTask) this.secondary).pingReporter.report(((UrlPingTask) this.secondary).urlFormatter.format(((UrlPingTask) this.secondary).requestContext, ((UrlPingTask) this.secondary).requestConfig, false, (String) this.primary, null, ((UrlPingTask) this.secondary).requestConfig.params));
    }

    @Override
    public void onSuccess(Object obj) {
        String result = (String) obj;
        ((UrlPingTask) this.secondary).pingReporter.report(((UrlPingTask) this.secondary).urlFormatter.format(((UrlPingTask) this.secondary).requestContext, ((UrlPingTask) this.secondary).requestConfig, false, (String) this.primary, result, ((UrlPingTask) this.secondary).requestConfig.params));
    }

    /**
     * Validates the key before asking the manager for a primitive of the class in secondary; Void
     * yields GeneralSecurityException, and any throwable, checked or not, leaves unchanged through
     * rethrow.
     */
    public Object createPrimitive(ProtoMessage key) {
        try {
            if (!Void.class.equals((Class) this.secondary)) {
                ((KeyTypeManager) this.primary).validateKey(key);
                return ((KeyTypeManager) this.primary).getPrimitive(key, (Class) this.secondary);
            }
            throw new GeneralSecurityException("Cannot create a primitive for Void");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates the volley subdirectory File under the context's cache directory on the first call
     * and returns that same File afterwards; this relies on the type-14 constructor having put the
     * Context in secondary and null in primary.
     */
    @Override
    public File getCacheDirectory() {
        if (this.primary == null) {
            this.primary = new File(((Context) this.secondary).getCacheDir(), "volley");
        }
        return (File) this.primary;
    }

    /**
     * Pairs the application context with a fresh value from the DefaultProvider on each call.
     */
    @Override
    public ProvidedComponent get() {
        return new ContextBoundComponent((Context) this.primary, ((DefaultProvider) this.secondary).get());
    }

    /** Throws {@code thrown} unchanged, also when it is a checked exception. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased and not checked at run time, so any Throwable is
        // thrown as is; the RuntimeException return type only lets callers write throw
        // rethrow(...) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
