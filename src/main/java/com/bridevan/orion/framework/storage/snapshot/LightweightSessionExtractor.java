package com.bridevan.orion.framework.storage.snapshot;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;

/**
 * Сериализация лёгкой части сессии без тяжёлого clipboard.
 *
 * <p>Реализации регистрируются через Multibinder в {@code OrionStorageModule}.
 */
public interface LightweightSessionExtractor {

	/**
	 * Every extractor receives the same snapshot, so each should write only its own fields.
	 */
	void extract(OrionPlayerSession session, OrionSnapshot snapshot);

	/**
	 * Called only after all clipboard restores and afterRestoreBatch calls have finished.
	 */
	void restore(OrionPlayerSession session, OrionSnapshot snapshot);
}
