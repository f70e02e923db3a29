package com.bridevan.orion.framework.storage;

import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;

import java.util.UUID;

/**
 * Абстракция для бэкенда хранения.
 * Позволяет StorageManager работать, не завися от конкретной технологии.
 */
public interface StorageBackend {

	/**
	 * The full snapshot carries both the light and the clipboard parts.
	 */
	void saveFullSnapshot(UUID uuid, String lastName, OrionSnapshot snapshot);

	void saveLightSnapshot(UUID uuid, String lastName, OrionSnapshot snapshot);

	/**
	 * Unlike the other saves, this one takes no player name.
	 */
	void saveClipboardSnapshot(UUID uuid, OrionSnapshot snapshot);

	/**
	 * Загружает снапшот игрока. Возвращает null, если игрок не найден.
	 */
	OrionSnapshot loadSnapshot(UUID uuid);
}
