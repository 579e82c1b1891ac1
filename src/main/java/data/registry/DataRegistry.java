/*
 * Keeps configuration values in memory keyed by StorageKey and mirrors them to PrefsStore as one
 * JSON string under abx_data_registry_v1. The constructor loads that string once. Afterwards,
 * writes go through putUnit, which accepts a value only if its priority is not lower than the
 * stored one, marks the registry dirty for persistent values and, when notifyListeners is set,
 * calls that key's listeners. save writes the JSON back only while dirty. The typed getters take
 * the read lock and fall back to the caller's default when the key is missing or the value cannot
 * be read as the requested type.
 */
package data.registry;

import app.prefs.PrefsStore;
import app.tracking.StatusCallback;

import data.storage.ConfigValue;
import data.storage.DataType;
import data.storage.StorageKey;

import io.selvedex.sdk.component.AbxLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRegistry {
    /**
     * Thrown by getBooleanStrict when the key has no entry, kept separate from ConfigException,
     * which signals a type mismatch.
     */
    public static class DataNotFoundException extends Exception {}
    public ConcurrentHashMap<StorageKey, ConfigValue> entries;
    public HashMap<StorageKey, List<DataChangeListener>> listeners;
    public final PrefsStore storage;
    /**
     * Set by putUnit when a persistent value is accepted and cleared by save; loadFromJson leaves
     * it unchanged.
     */
    public boolean dirty = false;
    public final ReentrantReadWriteLock lock;
    public final StatusCallback logger;
    /**
     * Starts false, so putUnit calls no listeners until a caller sets it.
     */
    public boolean notifyListeners = false;

    public DataRegistry(final PrefsStore persistentStorage, final StatusCallback logger) {
        entries = new ConcurrentHashMap<>();
        this.storage = persistentStorage;
        this.logger = logger;
        this.listeners = new HashMap<>();
        this.lock = new ReentrantReadWriteLock();
        // A missing stored string is reported through logger.onResult and leaves the registry
        // empty.
        final String value = storage.get("abx_data_registry_v1");
        if (value == null) {
            logger.onResult("DataRegistry 데이터가 없습니다. 앱을 최초 실행했거나, 사용자가 데이터를 삭제할경우 발생합니다.");
        } else {
            loadFromJson(value);
        }
    }

    /**
     * Expects {"dataUnits": [...]} with each element carrying key, priority and is_persistence,
     * plus optional src_value and provider. Entries go straight into the map, skipping putUnit, so
     * no priority check, listener call or dirty flag applies to loaded data.
     */
    public final void loadFromJson(final String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final var array = jsonObject.getJSONArray("dataUnits");
            for (int i = 0; i < array.length(); i++) {
                final var obj = array.getJSONObject(i);
                String source = null;
                String provider = null;
                // If src_value is missing, both source and provider stay null. If provider is
                // missing, the src_value already read is discarded, so the value loads with a null
                // source.
                try {
                    source = obj.getString("src_value");
                    provider = obj.getString("provider");
                } catch (JSONException ignored) {
                    source = null;
                }
                entries.put(StorageKey.fromId(obj.getInt("key")),
                        new ConfigValue(
                                StorageKey.fromId(obj.getInt("key")),
                                source,
                                obj.getInt("priority"),
                                provider,
                                obj.getBoolean("is_persistence")
                        ));
            }
        } catch (Exception e) {
            // Any other failure stops the loop: elements already put stay in the map, later ones
            // are skipped, and the raw JSON is reported.
            logger.onCancel("DataRegistry에서 전체 항목을 가져오는데 실패했습니다. 원본 JSON : " + json);
        }
    }

    /**
     * Produces the same dataUnits shape that loadFromJson reads, with one getJson result per
     * entry.
     */
    public final String toJsonString() throws JSONException {
        final var jsonObject = new JSONObject();
        try {
            final var array = new JSONArray();
            for (ConfigValue configValue : entries.values()) {
                array.put(configValue.getJson());
            }
            jsonObject.put("dataUnits", array);
        } catch (ConcurrentModificationException e) {
            // The array is attached only after the loop, so if iteration throws
            // ConcurrentModificationException the returned string is {} with no dataUnits.
            AbxLog.d("DataRegistry.toJsonString exception: " + Arrays.toString(e.getStackTrace()), true);
        }
        return jsonObject.toString();
    }

    /**
     * Holding the write lock across the read and the write keeps two callers from reading the same
     * count. getLong's read lock and putUnit's write lock are reentered by the same thread. A
     * missing key counts as 0, so the first call returns 1, and a stored 4 becomes 5.
     */
    public long incrementCounter(final StorageKey key) {
        lock.writeLock().lock();
        try {
            final var next = getLong(key, 0L) + 1;
            // With priority 5 and persistence true, the new count replaces any entry of priority 5
            // or lower and marks the registry dirty. If the stored entry has a higher priority,
            // putUnit keeps it and the returned count is not stored.
            putUnit(new ConfigValue(key, next, 5, DataRegistry.class.getName(), true));
            return next;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Turns both a missing key and a non-boolean value into null.
     */
    @Nullable
    public Boolean getBooleanOrNull(final StorageKey key) {
        try {
            return getBooleanStrict(key);
        } catch (ConfigValue.ConfigException | DataNotFoundException e) {
            return null;
        }
    }

    public void save() {
        // dirty is cleared before writing, so after a JSONException it stays false and nothing is
        // written again until another persistent value is accepted.
        if (dirty) {
            dirty = false;
            try {
                storage.put("abx_data_registry_v1", toJsonString()); // 데이터를 JSON String 형태로 변환해서 저장합니다.
            } catch (JSONException e) {
                logger.onResult("DataRegistry 데이터를 저장하지 못했습니다. 이런 경우는 발생해서는 안됩니다.");
            }
        }
    }

    /**
     * Unit 값이 유의미한 범위 내에 있는지 유효성을 검증하는 것은 책임이 아니다
     * @param unit 데이터 자체
     * */
    public void putUnit(final ConfigValue unit) {
        lock.writeLock().lock();
        try {
            // A null unit, or a unit with a null key, is ignored without any report.
            if (unit != null) {
                if (unit.key != null) {
                    // Example: with a stored priority of 5, a unit with priority 3 is dropped,
                    // while priority 5 or 7 replaces it.
                    final ConfigValue old = this.entries.get(unit.key);
                    if (old == null || unit.priority >= old.priority) { // 값이 없거나, 해당 값의 우선 순위가 같거나 더 높다면
                        this.entries.put(unit.key, unit); // 갱신.
                        if (this.notifyListeners) {
                            // Listeners run synchronously on the calling thread while the write
                            // lock is held, receiving the replaced value, or null for a new key.
                            final List<DataChangeListener> list = this.listeners.get(unit.key);
                            if (list != null) {
                                for (DataChangeListener dataChangeListener : list) {
                                    dataChangeListener.onChanged(old, unit);
                                }
                            }
                        }
                        // The OR keeps the flag set when a non-persistent value is accepted after
                        // a persistent one; rejected units never reach this line.
                        this.dirty = this.dirty | unit.persistence;
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Boolean.parseBoolean yields true only for the text true, in any letter case; any other
     * stored text gives false.
     */
    public boolean getBooleanStrict(final StorageKey key) throws ConfigValue.ConfigException, DataNotFoundException {
        if (this.entries.containsKey(key)) {
            final ConfigValue value = this.entries.get(key);
            if (value.type == DataType.BOOLEAN) {
                return Boolean.parseBoolean(value.value);
            } else {
                throw new ConfigValue.ConfigException();
            }
        } else {
            throw new DataNotFoundException();
        }
    }

    /**
     * A type mismatch is thrown and caught inside this method, so it ends like a parse failure:
     * the stack trace is logged and defaultValue returned. A missing key returns defaultValue
     * without logging.
     */
    public int getInt(final StorageKey key, final int defaultValue) {
        lock.readLock().lock();
        try {
            final ConfigValue value = this.entries.get(key);
            if (value != null) {
                if (value.type == DataType.INT) {
                    return Integer.parseInt(value.value);
                } else {
                    throw new ConfigValue.ConfigException();
                }
            }
        } catch (Exception e) {
            AbxLog.e(java.util.Arrays.toString(e.getStackTrace()), true);
        } finally {
            // The read lock is released in finally, including after the early return inside the
            // try.
            lock.readLock().unlock();
        }
        return defaultValue;
    }

    /**
     * Accepts a value of any type through asString; only a missing key or an exception from
     * asString gives defaultValue.
     */
    public String getString(final StorageKey key, final String defaultValue) {
        lock.readLock().lock();
        try {
            final ConfigValue value = this.entries.get(key);
            if (value != null) {
                return value.asString();
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }
        return defaultValue;
    }

    public boolean getBoolean(final StorageKey key, final boolean defaultValue) {
        lock.readLock().lock();
        try {
            final ConfigValue value = this.entries.get(key);
            if (value != null) {
                if (value.type == DataType.BOOLEAN) {
                    return Boolean.parseBoolean(value.value);
                } else {
                    throw new ConfigValue.ConfigException();
                }
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }
        return defaultValue;
    }

    /**
     * Like getInt, this parses only DOUBLE-typed values, so a stored INT value gives defaultValue.
     */
    public double getDouble(final StorageKey key, final double defaultValue) {
        lock.readLock().lock();
        try {
            final ConfigValue value = this.entries.get(key);
            if (value != null) {
                if (value.type == DataType.DOUBLE) {
                    return Double.parseDouble(value.value);
                } else {
                    throw new ConfigValue.ConfigException();
                }
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }
        return defaultValue;
    }

    /**
     * Unlike getInt, this checks no type: whatever asLong returns is used, and an exception from
     * it gives defaultValue. incrementCounter relies on the default for a missing key.
     */
    public long getLong(final StorageKey key, final long defaultValue) {
        lock.readLock().lock();
        try {
            final var value = this.entries.get(key);
            if (value != null) {
                return value.asLong();
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }
        return defaultValue;
    }

    /**
     * IMPORTANT: 해당 메서드를 호출한뒤에는, notifyListeners 를 true 로 바꿔 줘야 한다!
     * 그래야지, 값이 변경될때 Listener 에 반영됨.
     */
    public void addListener(final StorageKey key, DataChangeListener listener) {
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to let later listeners be
        // appended.
        if (!this.listeners.containsKey(key)) {
            this.listeners.put(key, new ArrayList<>(Arrays.asList(listener)));
        } else {
            // Listeners are kept in registration order with no duplicate check, so a listener
            // added twice is called twice per accepted change.
            final var list = this.listeners.get(key);
            if (list != null) {
                list.add(listener);
            }
        }
    }
}
