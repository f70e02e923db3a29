/*
 * Builds and applies OrionSnapshot objects by running every injected extractor over one shared
 * snapshot. The create methods make a fresh snapshot and fill it from the light extractors, the
 * clipboard extractors, or both. applySnapshot goes the other way and writes snapshot data back
 * into an OrionPlayerSession.
 */
package com.bridevan.orion.framework.storage.snapshot;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.sql.ClipboardSessionExtractor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;

/**
 * Пайплайн сохранения/загрузки снимков сессии через {@link LightweightSessionExtractor}
 * и {@link ClipboardSessionExtractor}.
 */
@Singleton
public class SessionSnapshotMapper {

	private final Set<LightweightSessionExtractor> lightExtractors;
	private final Set<ClipboardSessionExtractor> clipboardExtractors;

	@Inject
	public SessionSnapshotMapper(Set<LightweightSessionExtractor> lightExtractors,
	                             Set<ClipboardSessionExtractor> clipboardExtractors) {
		this.lightExtractors = lightExtractors;
		this.clipboardExtractors = clipboardExtractors;
	}

	/**
	 * Light extraction runs before clipboard extraction on the same object, so if both write a
	 * field, the clipboard value is the one kept.
	 */
	public OrionSnapshot createSnapshot(OrionPlayerSession session) {
		OrionSnapshot snapshot = new OrionSnapshot();
		extractLight(snapshot, session);
		extractClipboard(snapshot, session);
		return snapshot;
	}

	public OrionSnapshot createLightSnapshot(OrionPlayerSession session) {
		OrionSnapshot snapshot = new OrionSnapshot();
		extractLight(snapshot, session);
		return snapshot;
	}

	public OrionSnapshot createClipboardSnapshot(OrionPlayerSession session) {
		OrionSnapshot snapshot = new OrionSnapshot();
		extractClipboard(snapshot, session);
		return snapshot;
	}

	/**
	 * Every extractor writes into the same snapshot. A field set by an earlier extractor can be
	 * overwritten by a later one, in the set's iteration order.
	 */
	private void extractLight(OrionSnapshot snapshot, OrionPlayerSession session) {
		for (LightweightSessionExtractor extractor : lightExtractors) {
			extractor.extract(session, snapshot);
		}
	}

	private void extractClipboard(OrionSnapshot snapshot, OrionPlayerSession session) {
		for (ClipboardSessionExtractor extractor : clipboardExtractors) {
			extractor.extract(session, snapshot);
		}
	}

	/**
	 * Восстановление: сначала clipboard-часть, затем afterRestoreBatch, затем лёгкая часть.
	 */
	public void applySnapshot(OrionPlayerSession session, OrionSnapshot snapshot) {
		for (ClipboardSessionExtractor extractor : clipboardExtractors) {
			extractor.restore(session, snapshot);
		}
		// Because this is a separate loop, each afterRestoreBatch call runs only after all
		// clipboard extractors have finished restore, so it sees the whole restored clipboard
		// state.
		for (ClipboardSessionExtractor extractor : clipboardExtractors) {
			extractor.afterRestoreBatch(session);
		}
		// Light data is restored last, so light extractors can rely on the clipboard components
		// already being in the session.
		for (LightweightSessionExtractor extractor : lightExtractors) {
			extractor.restore(session, snapshot);
		}
	}
}
