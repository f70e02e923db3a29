/*
 * Guice bindings for the brush subsystem: shared services as singletons, Multibinder contributions
 * to sets that other code iterates, BrushState id registrations and a Gson provider. Bootstrap
 * reads the AbstractCommand, Listener and BrushFeature sets, and BrushManager receives the
 * BrushHandler set. Several sets are declared without elements, so they can be injected even when
 * empty and filled by modules found at runtime.
 */
package com.bridevan.orion.brush;

import com.bridevan.orion.Orion;
import com.bridevan.orion.brush.api.BrushFeature;
import com.bridevan.orion.brush.fawe.ExternalStateFactory;
import com.bridevan.orion.brush.fawe.NativeCaptureService;
import com.bridevan.orion.brush.fawe.data.ArceonBoulderState;
import com.bridevan.orion.brush.fawe.data.ArceonBrushState;
import com.bridevan.orion.brush.fawe.data.ArceonConstructBrushState;
import com.bridevan.orion.brush.fawe.data.EzEditsBrushState;
import com.bridevan.orion.brush.fawe.data.FaweBrushState;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.fawe.data.FaweFloodToolState;
import com.bridevan.orion.brush.fawe.data.FaweReplToolState;
import com.bridevan.orion.brush.fawe.data.FaweStackerToolState;
import com.bridevan.orion.brush.fawe.data.FaweToolState;
import com.bridevan.orion.brush.fawe.gateway.FaweBrushInjector;
import com.bridevan.orion.brush.fawe.gateway.FaweOptionQuitHook;
import com.bridevan.orion.brush.fawe.gateway.FaweOptionWriter;
import com.bridevan.orion.brush.fawe.gateway.FaweSessionGateway;
import com.bridevan.orion.brush.fawe.gateway.FaweStateReader;
import com.bridevan.orion.brush.handler.BrushHandler;
import com.bridevan.orion.brush.input.BrushInputListener;
import com.bridevan.orion.brush.input.InteractionService;
import com.bridevan.orion.brush.input.ScrollController;
import com.bridevan.orion.brush.input.ToolCaptureListener;
import com.bridevan.orion.brush.presentation.command.BrushCommand;
import com.bridevan.orion.brush.presentation.command.BrushSelectorSubcommand;
import com.bridevan.orion.brush.presentation.command.BrushSettingsSubcommand;
import com.bridevan.orion.brush.presentation.command.SizeCommand;
import com.bridevan.orion.brush.presentation.command.ToolCommand;
import com.bridevan.orion.brush.presentation.command.UnbindCommand;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.presentation.gui.api.WidgetProvider;
import com.bridevan.orion.brush.presentation.gui.selector.BrushSelectorSessionStore;
import com.bridevan.orion.brush.presentation.gui.selector.BrushSelectorView;
import com.bridevan.orion.brush.presentation.gui.settings.BrushSettingsRouter;
import com.bridevan.orion.brush.presentation.gui.settings.providers.ScrollToggleWidgetProvider;
import com.bridevan.orion.brush.presentation.gui.settings.providers.StandardBrushWidgetProvider;
import com.bridevan.orion.brush.presentation.parsing.BrushArgsParser;
import com.bridevan.orion.brush.services.BrushQueryService;
import com.bridevan.orion.brush.services.BrushSetupService;
import com.bridevan.orion.brush.services.BrushSyncJoinHook;
import com.bridevan.orion.brush.services.BrushSyncQuitHook;
import com.bridevan.orion.brush.services.BrushSyncService;
import com.bridevan.orion.brush.services.CooldownService;
import com.bridevan.orion.brush.state.BrushSnapshotExtractor;
import com.bridevan.orion.brush.state.BrushSnapshotGateway;
import com.bridevan.orion.brush.state.BrushStateGson;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.brush.state.BrushStateQuitHook;
import com.bridevan.orion.brush.state.BrushStateRegistry;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.session.JoinRestoreHook;
import com.bridevan.orion.framework.session.QuitCleanupHook;
import com.bridevan.orion.framework.storage.snapshot.LightweightSessionExtractor;
import com.bridevan.orion.framework.storage.sql.LightSnapshotSection;
import com.bridevan.orion.mapping.block.BlockTypeCacheService;
import com.google.gson.Gson;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.event.Listener;

public class BrushModule extends AbstractModule {

    @Override
    @SuppressWarnings("all")
    protected void configure() {

        // Multibinder merges every addBinding for the same element type, from this or any other
        // module, into one injectable Set; these two add brush entries to the snapshot section and
        // extractor sets.
        Multibinder<LightSnapshotSection> sectionBinder = Multibinder.newSetBinder(binder(), LightSnapshotSection.class);
        sectionBinder.addBinding().to(BrushSnapshotGateway.class);

        Multibinder<LightweightSessionExtractor> extractorBinder = Multibinder.newSetBinder(binder(), LightweightSessionExtractor.class);
        extractorBinder.addBinding().to(BrushSnapshotExtractor.class);

        Multibinder<JoinRestoreHook> joinHooksBinder = Multibinder.newSetBinder(binder(), JoinRestoreHook.class);
        joinHooksBinder.addBinding().to(BrushSyncJoinHook.class);

        Multibinder<QuitCleanupHook> quitHooksBinder = Multibinder.newSetBinder(binder(), QuitCleanupHook.class);
        // Quit gets three entries here (sync, FAWE options, brush state), while join gets only the
        // sync hook above.
        quitHooksBinder.addBinding().to(BrushSyncQuitHook.class);
        quitHooksBinder.addBinding().to(FaweOptionQuitHook.class);
        quitHooksBinder.addBinding().to(BrushStateQuitHook.class);

        // Scopes.SINGLETON gives one instance per injector, so BrushManager, for example, is built
        // once with the handler set and shared by every class that injects it.
        bind(BrushArgsParser.class).in(Scopes.SINGLETON);
        bind(BrushManager.class).in(Scopes.SINGLETON);

        bind(BrushSetupService.class).in(Scopes.SINGLETON);
        bind(BrushStateManager.class).in(Scopes.SINGLETON);
        bind(BrushSyncService.class).in(Scopes.SINGLETON);
        bind(BrushQueryService.class).in(Scopes.SINGLETON);
        bind(CooldownService.class).in(Scopes.SINGLETON);

        bind(InteractionService.class).in(Scopes.SINGLETON);
        bind(BlockTypeCacheService.class).in(Scopes.SINGLETON);

        // These three are singletons and also entries in the Listener set below, so the instance
        // Bootstrap registers with Bukkit is the same one other classes inject; without the scope
        // each would be a separate object.
        bind(BrushInputListener.class).in(Scopes.SINGLETON);
        bind(ScrollController.class).in(Scopes.SINGLETON);
        bind(ToolCaptureListener.class).in(Scopes.SINGLETON);

        bind(NativeCaptureService.class).in(Scopes.SINGLETON);

        bind(ExternalStateFactory.class).in(Scopes.SINGLETON);

        bind(FaweSessionGateway.class).in(Scopes.SINGLETON);
        bind(FaweStateReader.class).in(Scopes.SINGLETON);
        bind(FaweOptionWriter.class).in(Scopes.SINGLETON);
        bind(FaweBrushInjector.class).in(Scopes.SINGLETON);

        // Bootstrap.registerCommands iterates this set and hands each command to
        // CommandProcessorRegistry.
        Multibinder<AbstractCommand> commandBinder = Multibinder.newSetBinder(binder(), AbstractCommand.class);
        commandBinder.addBinding().to(BrushCommand.class);
        commandBinder.addBinding().to(SizeCommand.class);
        commandBinder.addBinding().to(ToolCommand.class);
        commandBinder.addBinding().to(UnbindCommand.class);

        Multibinder<OrionSubCommand> subCmdBinder = Multibinder.newSetBinder(binder(), OrionSubCommand.class);
        subCmdBinder.addBinding().to(BrushSelectorSubcommand.class);
        subCmdBinder.addBinding().to(BrushSettingsSubcommand.class);

        // Declared with no elements, so Set<BrushSubCommandHandler> can be injected even when
        // nothing adds to it.
        Multibinder.newSetBinder(binder(), BrushSubCommandHandler.class);

        Multibinder<Listener> listeners = Multibinder.newSetBinder(binder(), Listener.class);
        listeners.addBinding().to(BrushInputListener.class);
        listeners.addBinding().to(ScrollController.class);
        listeners.addBinding().to(ToolCaptureListener.class);
        // CooldownService and BrushSyncService are bound as singletons above, so the listener
        // registered is the shared service instance.
        listeners.addBinding().to(CooldownService.class);
        listeners.addBinding().to(BrushSyncService.class);
        listeners.addBinding().to(BrushSelectorSessionStore.class);

        Multibinder<WidgetProvider> widgetProviders = Multibinder.newSetBinder(binder(), WidgetProvider.class);
        widgetProviders.addBinding().to(ScrollToggleWidgetProvider.class);
        widgetProviders.addBinding().to(StandardBrushWidgetProvider.class);

        // asEagerSingleton builds these two while Guice.createInjector runs, so their constructors
        // execute before Bootstrap.registerBrushFeatures registers any feature.
        bind(BrushSettingsRouter.class).asEagerSingleton();
        bind(BrushSelectorView.class).asEagerSingleton();

        // Each Registration pairs a string id with its BrushState class; ten fixed pairs are bound
        // here, while Bootstrap adds one id per brush feature through BrushStateRegistry.register.
        Multibinder<BrushStateRegistry.Registration> registrations = Multibinder.newSetBinder(binder(), BrushStateRegistry.Registration.class);
        // Empty declaration that lets BrushManager's Set<BrushHandler> constructor parameter
        // resolve when no module contributes a handler.
        Multibinder.newSetBinder(binder(), BrushHandler.class);

        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("fawe", FaweConstructBrushState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("arceon", ArceonConstructBrushState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("arceon_boulder", ArceonBoulderState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("tool", FaweToolState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("arceon_basic", ArceonBrushState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("fawe_basic", FaweBrushState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("fawe_repl", FaweReplToolState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("fawe_flood", FaweFloodToolState.class));
        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("fawe_stacker", FaweStackerToolState.class));

        registrations.addBinding().toInstance(new BrushStateRegistry.Registration("ezedits", EzEditsBrushState.class));

        // The anonymous TypeLiteral subclass keeps the wildcard type, giving the
        // Set<BrushFeature<?>> key that Bootstrap looks up; declaring it here makes that lookup
        // return an empty set rather than fail when no scanned module adds a feature.
        Multibinder.newSetBinder(binder(), new TypeLiteral<BrushFeature<?>>() {
        });
    }

    @Provides
    @Singleton
    public Gson provideGson(BrushStateRegistry registry, Orion plugin) {
        return BrushStateGson.create(registry, plugin);
    }
}
