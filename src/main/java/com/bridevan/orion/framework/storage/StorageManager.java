package com.bridevan.orion.framework.storage;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;
import com.bridevan.orion.framework.storage.snapshot.SessionSnapshotMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Оркестратор загрузки и сохранения состояния игрока.
 *
 * <p>
 * Работает напрямую с {@link StorageBackend}: чтение БД и применение снимка
 * выполняются в {@code runAsync -> runSync}, сохранение — в синхронном потоке
 * через {@link #saveSessionSync}.
 */
@Singleton
public class StorageManager {

	private final JavaPlugin plugin;
	private final TaskRunner taskRunner;
	private final SessionSnapshotMapper snapshotMapper;
	private final StorageBackend backend;

	@Inject
	public StorageManager(JavaPlugin plugin, TaskRunner taskRunner,
			SessionSnapshotMapper snapshotMapper, StorageBackend backend) {
		this.plugin = plugin;
		this.taskRunner = taskRunner;
		this.snapshotMapper = snapshotMapper;
		this.backend = backend;
	}

	// === ЗАГРУЗКА ===

	/**
	 * Загружает данные в сессию. Callback вызывается на main thread, если игрок
	 * ещё онлайн.
	 */
	public void loadPlayerState(Player player, OrionPlayerSession session,
			Consumer<LoadOutcome> onComplete) {
		// UUID and name are read here on the calling thread so the async task does not read them
		// from the Player.
		UUID uuid = player.getUniqueId();
		String playerName = player.getName();

		taskRunner.runAsync(() -> {
			SnapshotFetchResult fetchResult = fetchSnapshotSafely(uuid, playerName);
			// If the player has left by then, applySnapshot does not run and onComplete is never
			// called.
			taskRunner.runSyncIfOnline(player,
					p -> applySnapshot(p, session, fetchResult, onComplete));
		});
	}

	/**
	 * A null snapshot alone cannot separate a missing record from a failed read, so the flag
	 * carries the difference.
	 */
	private record SnapshotFetchResult(OrionSnapshot snapshot, boolean failed) {
	}

	/**
	 * Различает "данных нет" (snapshot == null без исключения) и "чтение упало"
	 * (failed пишется отдельным флагом через try/catch).
	 */
	private SnapshotFetchResult fetchSnapshotSafely(UUID uuid, String playerName) {
		try {
			OrionSnapshot snapshot = backend.loadSnapshot(uuid);
			return new SnapshotFetchResult(snapshot, false);
		} catch (Exception e) {
			// Only the exception message is logged, not the stack trace.
			plugin.getLogger().severe("Failed to load data for " + playerName
					+ ". Existing DB data (if any) will be preserved untouched for this session.");
			plugin.getLogger().severe("Error: " + e.getMessage());
			return new SnapshotFetchResult(null, true);
		}
	}

	/**
	 * Применяет полученный снимок или сообщает об отсутствии данных либо сбое.
	 */
	private void applySnapshot(Player player, OrionPlayerSession session,
			SnapshotFetchResult fetchResult, Consumer<LoadOutcome> onComplete) {
		// Checked before the null test because a failed fetch also carries a null snapshot.
		if (fetchResult.failed()) {
			notifyCompletion(onComplete, LoadOutcome.FAILED);
			return;
		}

		if (fetchResult.snapshot() == null) {
			notifyCompletion(onComplete, LoadOutcome.NO_DATA);
			return;
		}

		// An exception part way through leaves changes from extractors that already ran in the
		// session.
		try {
			snapshotMapper.applySnapshot(session, fetchResult.snapshot());
			notifyCompletion(onComplete, LoadOutcome.SUCCESS);
		} catch (Exception ex) {
			plugin.getLogger()
					.severe("Error applying snapshot for " + player.getName() + ": " + ex.getMessage());
			notifyCompletion(onComplete, LoadOutcome.FAILED);
		}
	}

	private void notifyCompletion(Consumer<LoadOutcome> onComplete, LoadOutcome outcome) {
		// A null callback is allowed and simply skipped.
		if (onComplete != null) {
			onComplete.accept(outcome);
		}
	}

	// === СОХРАНЕНИЕ (синхронное) ===

	/**
	 * Синхронное сохранение полного снимка через {@link StorageBackend}.
	 */
	public void saveSessionSync(UUID uuid, String playerName, OrionPlayerSession session) {
		// Builds and writes the snapshot on the calling thread, so the call blocks until the
		// backend returns.
		OrionSnapshot snapshot = snapshotMapper.createSnapshot(session);
		backend.saveFullSnapshot(uuid, playerName, snapshot);
	}

	/**
	 * Синхронное сохранение только легковесных данных.
	 */
	public void saveLightSnapshotSync(UUID uuid, String playerName, OrionPlayerSession session) {
		OrionSnapshot snapshot = snapshotMapper.createLightSnapshot(session);
		backend.saveLightSnapshot(uuid, playerName, snapshot);
	}
}
