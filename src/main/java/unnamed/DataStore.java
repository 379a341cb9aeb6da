package unnamed;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Keeps one list per int key in memory. A key registered with a type is also written as JSON to
 * "data_{key}.json" in the folder that the provider gives, and read back from there on first use;
 * a key registered without a type stays in memory only.
 */
public class DataStore {

    private final Supplier<File> dirProvider;
    private final Gson gson = new Gson();
    private final Map<Integer, Type> types = new HashMap<>();
    private final Map<Integer, ArrayList<Object>> lists = new HashMap<>();

    public DataStore(Supplier<File> dirProvider) {
        this.dirProvider = dirProvider;
    }

    /**
     * Registering again replaces the type; a list already in memory is not reread.
     */
    public synchronized void registerType(int key, Type type) {
        types.put(key, type);
    }

    public synchronized void registerKey(int key) {
        // A null type keeps the key off disk, because fileOf returns null for it.
        types.put(key, null);
    }

    public synchronized ArrayList<?> getData(int key) {
        return listOf(key);
    }

    public synchronized boolean hasData(int key) {
        ArrayList<Object> list = lists.get(key);
        if (list != null) return true;
        File file = fileOf(key);
        return file != null && file.exists();
    }

    public synchronized void putData(int key, ArrayList<?> list) {
        // Stores a copy, so later changes to the caller's list are not seen; a null list is kept
        // and saved as JSON null.
        lists.put(key, list != null ? new ArrayList<>(list) : null);
        save(key);
    }

    public synchronized void addItem(int key, int position, Object item) {
        ArrayList<Object> list = listOf(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        // A position past the end appends; a negative one throws IndexOutOfBoundsException.
        list.add(Math.min(position, list.size()), item);
        save(key);
    }

    public synchronized boolean removeItem(int key, Object item) {
        ArrayList<Object> list = listOf(key);
        // Removes the first element equal to item; the file is written only when something was
        // removed.
        boolean removed = list != null && list.remove(item);
        if (removed) save(key);
        return removed;
    }

    /** Forgets the key's list, in memory and on disk. */
    public synchronized void invalidate(int key) {
        // Dropped before the file, so the next read finds neither and a typed key reads as null.
        lists.remove(key);
        File file = fileOf(key);
        if (file != null) file.delete();
    }

    /** Replaces the key's list in memory with the copy on disk, if there is one. */
    public synchronized void loadCached(int key) {
        File file = fileOf(key);
        ArrayList<Object> list = null;
        if (file != null && file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                list = gson.fromJson(reader, types.get(key));
            } catch (Exception error) {
                // An unreadable or corrupt file leaves list null, so the key reads as null rather
                // than failing.
                error.printStackTrace();
            }
        }
        // An untyped key with nothing read stays out of the map and is tried again next time; a
        // typed key stores null so a missing file is not looked up on every read.
        if (list != null || types.get(key) != null) lists.put(key, list);
    }

    /** Reads every typed key from disk again. */
    public synchronized void reload() {
        for (Integer key : types.keySet()) {
            // Untyped keys have nothing on disk and keep their in-memory list.
            if (types.get(key) != null) loadCached(key);
        }
    }

    public synchronized void release() {
        // Typed keys are read from disk again on next use; untyped keys are lost.
        lists.clear();
    }

    private ArrayList<Object> listOf(int key) {
        // containsKey rather than get, so a key cached as null is not reloaded every time.
        if (!lists.containsKey(key)) loadCached(key);
        return lists.get(key);
    }

    private void save(int key) {
        File file = fileOf(key);
        if (file == null) return;
        // Overwrites the whole file each time; on a write error the in-memory change stays and the
        // error is only printed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(lists.get(key), types.get(key), writer);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private File fileOf(int key) {
        if (types.get(key) == null) return null;
        // Asked on every use, so a provider that returns null keeps typed keys in memory only.
        File dir = dirProvider.get();
        return dir != null ? new File(dir, "data_" + key + ".json") : null;
    }
}
