/*
 * Loads, holds and saves the single JSON state object for the version check, stored under the
 * plugin data folder and converted with Gson. loadFromDisk replaces the in-memory state only when
 * the file exists and parses to a non-null object; in every other case the default state stays.
 * update runs a caller's mutator and then writes the whole state, both under one ReentrantLock, so
 * changes and writes happen one at a time. Saving writes a sibling temp file and moves it over the
 * state file.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.integration.versioncheck.data.UpdateCheckState;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Owns the file at {@code globals/versioncheck/update-check-state.json}. Holds the cached manifest
 * plus rate-limit and snooze maps.
 *
 * <p>Writes go to a temporary file that is then atomically moved over the state file.
 */
@Singleton
public class UpdateStateRepository {

    private static final String STATE_FILE_PATH = "globals/versioncheck/update-check-state.json";
    private static final String TEMP_FILE_EXTENSION = ".tmp";

    private final JavaPlugin plugin;
    private final Gson gson;
    private final File stateFile;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Starts as a fresh default object, so snapshot and update work even when loadFromDisk is
     * never called or finds no file.
     */
    private UpdateCheckState state = new UpdateCheckState();

    @Inject
    public UpdateStateRepository(JavaPlugin plugin, Gson gson) {
        this.plugin = plugin;
        this.gson = gson;
        this.stateFile = new File(plugin.getDataFolder(), STATE_FILE_PATH);
    }

    /**
     * A missing file is not an error and keeps the default state; read or parse failures are
     * logged as a warning and also leave the current state unchanged.
     */
    public void loadFromDisk() {
        lock.lock();
        try {
            if (!stateFile.exists()) {
                return;
            }
            UpdateCheckState loaded = readStateFromFile();
            // Gson returns null for an empty file, so this check keeps the previous state in that
            // case.
            if (loaded != null) {
                normalizeState(loaded);
                state = loaded;
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("[1b1v] Failed to load update-check-state.json: " + ex.getMessage());
        } finally {
            lock.unlock();
        }
    }

    private UpdateCheckState readStateFromFile() throws Exception {
        try (Reader reader = new FileReader(stateFile, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, UpdateCheckState.class);
        }
    }

    /**
     * A JSON null for this key leaves the map null, so an empty map is put in before the loaded
     * state replaces the current one.
     */
    private void normalizeState(UpdateCheckState loaded) {
        if (loaded.getLastNotifiedPerKey() == null) {
            loaded.setLastNotifiedPerKey(new ConcurrentHashMap<>());
        }
    }

    /**
     * Returns the same object that update mutates; only reading the reference is guarded by the
     * lock.
     */
    public UpdateCheckState snapshot() {
        lock.lock();
        try {
            return state;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Mutate in-memory state and persist to disk while holding the repository lock.
     */
    public void update(Consumer<UpdateCheckState> mutator) {
        lock.lock();
        try {
            // If the mutator throws, the save is skipped and the exception reaches the caller,
            // while finally still releases the lock.
            mutator.accept(state);
            persistToDisk(state);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Failures are logged as severe and not rethrown, so update returns normally and the in-memory
     * changes stay even when nothing was written.
     */
    private void persistToDisk(UpdateCheckState toSave) {
        try {
            ensureParentDirectory(stateFile);
            String json = gson.toJson(toSave);
            writeAtomic(stateFile, json);
        } catch (Exception ex) {
            plugin.getLogger().severe("[1b1v] Failed to save update-check-state.json: " + ex.getMessage());
        }
    }

    private void ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
    }

    /**
     * Example: update-check-state.json is first written as update-check-state.json.tmp in the same
     * directory, then moved over the target, so the state file is swapped in one step. If the move
     * fails, Files.move throws and the temp file is left in place.
     */
    private void writeAtomic(File targetFile, String content) throws Exception {
        File tempFile = new File(targetFile.getParentFile(), targetFile.getName() + TEMP_FILE_EXTENSION);
        Files.writeString(tempFile.toPath(), content, StandardCharsets.UTF_8);
        Files.move(tempFile.toPath(), targetFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }
}
