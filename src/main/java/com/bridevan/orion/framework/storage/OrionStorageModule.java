/*
 * Guice wiring for the storage and session layer. Services, listeners and the storage backend are
 * bound as singletons. StorageBackend resolves to SQLiteStorage. The two session listeners are
 * gathered into a Set<Listener>, and set bindings are declared for the join/quit hooks, the
 * snapshot sections and the session extractors so that other modules can add elements to them.
 */
package com.bridevan.orion.framework.storage;

import com.bridevan.orion.framework.session.JoinListener;
import com.bridevan.orion.framework.session.JoinRestoreHook;
import com.bridevan.orion.framework.session.OrionSessionManager;
import com.bridevan.orion.framework.session.QuitCleanupHook;
import com.bridevan.orion.framework.session.SessionLifecycleListener;
import com.bridevan.orion.framework.storage.snapshot.LightweightSessionExtractor;
import com.bridevan.orion.framework.storage.sql.ClipboardSessionExtractor;
import com.bridevan.orion.framework.storage.sql.ClipboardSnapshotSection;
import com.bridevan.orion.framework.storage.sql.DatabaseService;
import com.bridevan.orion.framework.storage.sql.LightSnapshotSection;
import com.bridevan.orion.framework.storage.sql.SQLiteStorage;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.event.Listener;

public class OrionStorageModule extends AbstractModule {

	@Override
	protected void configure() {

		// База данных и хранилище
		bind(DatabaseService.class).in(Scopes.SINGLETON);

		// Session Listeners
		bind(JoinListener.class).in(Scopes.SINGLETON);
		bind(SessionLifecycleListener.class).in(Scopes.SINGLETON);

		// Сессия и снапшоты
		bind(OrionSessionManager.class).in(Scopes.SINGLETON);
		bind(StorageManager.class).in(Scopes.SINGLETON);
		// Every StorageBackend injection, such as the one in StorageManager, gets the one
		// SQLiteStorage instance, so switching the backend changes only this binding.
		bind(StorageBackend.class).to(SQLiteStorage.class).in(Scopes.SINGLETON);
		bind(DatabaseMaintenanceScheduler.class).in(Scopes.SINGLETON);

		// Multibinder для событийных хуков сессии (join/quit)
		Multibinder<Listener> listenerBinder = Multibinder.newSetBinder(binder(), Listener.class);
		// The listeners are also bound in singleton scope above, so the instance in the Listener
		// set is the same one that is injected directly.
		listenerBinder.addBinding().to(JoinListener.class);
		listenerBinder.addBinding().to(SessionLifecycleListener.class);

		// Declaring a set binder with no elements here still makes the empty set injectable, so
		// consumers resolve even when no module contributes a hook.
		Multibinder.newSetBinder(binder(), JoinRestoreHook.class);
		Multibinder.newSetBinder(binder(), QuitCleanupHook.class);

		// Multibinder для слотов снапшотов
		Multibinder.newSetBinder(binder(), LightSnapshotSection.class);
		Multibinder.newSetBinder(binder(), ClipboardSnapshotSection.class);

		// Multibinder для слоёв сериализации сессии
		Multibinder.newSetBinder(binder(), LightweightSessionExtractor.class);
		// SessionSnapshotMapper takes these two extractor sets in its constructor, so its extract
		// and restore loops run over whatever other modules add here.
		Multibinder.newSetBinder(binder(), ClipboardSessionExtractor.class);
	}
}
