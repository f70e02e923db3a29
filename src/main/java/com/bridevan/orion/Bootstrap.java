/*
 * Builds a Guice injector from modules returned by FeatureModuleScanner plus a fixed module list.
 * It then pulls objects from the injector to initialize the database, register brush features,
 * load recolor and mapping data, attach FAWE hooks, register commands and listeners, and start
 * background services. The injector field is the state every step shares, so
 * initializeCoreInfrastructure must run first, and shutdown does nothing while the field is null.
 * Shutdown runs in reverse: it closes menus and detaches listeners, flushes sessions
 * synchronously, stops storage, then clears brush state and stops tasks.
 */
package com.bridevan.orion;

import com.bridevan.orion.brush.BrushModule;
import com.bridevan.orion.brush.OrionBrushRegistry;
import com.bridevan.orion.brush.api.BrushFeature;
import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.brush.state.BrushStateRegistry;
import com.bridevan.orion.curve.CurveModule;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.CommandProcessorRegistry;
import com.bridevan.orion.framework.command.OrionCommand;
import com.bridevan.orion.framework.command.infrastructure.BukkitCommandRegistrar;
import com.bridevan.orion.framework.compat.InventoryViewCompat;
import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.di.OrionCoreModule;
import com.bridevan.orion.framework.di.OrionFeatureModule;
import com.bridevan.orion.framework.gui.GuiModule;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.integration.analytics.BStatsService;
import com.bridevan.orion.framework.integration.versioncheck.UpdateCheckService;
import com.bridevan.orion.framework.loader.FeatureModuleScanner;
import com.bridevan.orion.framework.session.OrionSessionManager;
import com.bridevan.orion.framework.session.SessionPersistenceOrchestrator;
import com.bridevan.orion.framework.storage.DatabaseMaintenanceScheduler;
import com.bridevan.orion.framework.storage.OrionStorageModule;
import com.bridevan.orion.framework.storage.sql.DatabaseService;
import com.bridevan.orion.generation.GenerationModule;
import com.bridevan.orion.mapping.MappingModule;
import com.bridevan.orion.mapping.visual.BlockVisualProfileRepository;
import com.bridevan.orion.mask.FaweMaskHook;
import com.bridevan.orion.pattern.FawePatternHook;
import com.bridevan.orion.recolor.RecolorModule;
import com.bridevan.orion.recolor.core.RecolorExclusionRegistry;
import com.bridevan.orion.recolor.shape.BlockShapeClassifier;
import com.bridevan.orion.region.RegionModule;
import com.bridevan.orion.selection.SelectionModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.ProvisionException;
import com.google.inject.TypeLiteral;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public class Bootstrap {

    private final Orion plugin;
    /**
     * Stays null until Guice.createInjector returns, which is what shutdown and getInjector
     * callers see after a failed start.
     */
    private Injector injector;
    private TaskRunner taskRunner;

    public Bootstrap(Orion plugin) {
        this.plugin = plugin;
    }

    /**
     * An exception that a step does not catch itself leaves init, so every later step is skipped;
     * only the FAWE hooks and the platform command registrar catch and log instead.
     */
    public void init() {
        initializeCoreInfrastructure();
        registerBrushFeatures();
        loadPresetsAndHooks();
        registerCommands();
        registerListeners();
        startBackgroundServices();
    }

    private void initializeCoreInfrastructure() {
        List<Module> allModules = collectModules();

        // Building the injector also constructs eager singletons, such as BrushSettingsRouter and
        // BrushSelectorView from BrushModule; a binding error throws here and leaves injector
        // null.
        injector = Guice.createInjector(allModules);

        taskRunner = injector.getInstance(TaskRunner.class);


        // Initialized here, ahead of the maintenance scheduler started in startBackgroundServices
        // and the DatabaseService shutdown called in shutdownIoAndStorage.
        DatabaseService database = injector.getInstance(DatabaseService.class);
        database.initialize();
    }

    private List<Module> collectModules() {

        // Multibinder contributions from these scanned modules, such as extra BrushFeature
        // bindings, merge into the same sets that BrushModule declares.
        List<Module> dynamicModules = FeatureModuleScanner.scan(
                plugin,
                plugin.getLogger(),
                "com.bridevan.orion.brush.custom"
        );

        List<Module> allModules = new ArrayList<>(dynamicModules);


        allModules.add(new OrionCoreModule(plugin));
        allModules.add(new OrionStorageModule());
        allModules.add(new OrionFeatureModule());
        allModules.add(new MappingModule());
        allModules.add(new GuiModule());
        allModules.add(new SelectionModule());
        allModules.add(new RegionModule());
        allModules.add(new GenerationModule());
        allModules.add(new CurveModule());
        allModules.add(new RecolorModule());
        allModules.add(new BrushModule());

        return allModules;
    }


    private void registerBrushFeatures() {

        OrionBrushRegistry orionBrushRegistry =
                injector.getInstance(OrionBrushRegistry.class);

        BrushStateRegistry settingsRegistry =
                injector.getInstance(BrushStateRegistry.class);

        // The anonymous TypeLiteral keeps the generic type, so the key names Set<BrushFeature<?>>
        // exactly as BrushModule declares it; that empty declaration lets this lookup succeed even
        // when no module adds a feature.
        Set<BrushFeature<?>> features = injector.getInstance(Key.get(new TypeLiteral<>() {}));


        // Ascending by getOrder: features with orders 20, 5 and 10 are registered as 5, 10, 20.
        List<BrushFeature<?>> sortedFeatures = features.stream()
                .sorted(Comparator.comparingInt(BrushFeature::getOrder))
                .toList();


        for (BrushFeature<?> feature : sortedFeatures) {
            orionBrushRegistry.register(feature);

            // The cast is unchecked under erasure, so it relies on each feature returning a
            // BrushState subtype; the same id goes to OrionBrushRegistry with the feature and to
            // BrushStateRegistry with its state class.
            settingsRegistry.register(feature.getId(), (Class<? extends BrushState>) feature.getSettingsClass());
        }

    }

    private void loadPresetsAndHooks() {
        loadPresetRegistries();
        registerFaweHooksAndTags();
    }

    private void loadPresetRegistries() {
        // The recolor data: excluded block tags, shape categories, then the colour profiles.
        injector.getInstance(RecolorExclusionRegistry.class).load();
        injector.getInstance(BlockShapeClassifier.class).load();
        // These three loads have no try block, so a failure here ends init before commands and
        // listeners are registered.
        injector.getInstance(BlockVisualProfileRepository.class).load();
    }

    private void registerFaweHooksAndTags() {
        // Each hook has its own try block, so a failing pattern hook still lets the mask hook run;
        // failures, including a ProvisionException from getInstance, are only logged as warnings.
        try {
            FawePatternHook patternHook = injector.getInstance(FawePatternHook.class);
            patternHook.registerAll();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to inject 1b1v parsers: " + e.getMessage());
        }

        try {
            FaweMaskHook maskHook = injector.getInstance(FaweMaskHook.class);
            maskHook.registerAll();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to inject 1b1v masks: " + e.getMessage());
        }
    }

    private void registerCommands() {

        CommandProcessorRegistry commandRegistry =
                injector.getInstance(CommandProcessorRegistry.class);

        // Holds every AbstractCommand contributed through Multibinder, including BrushCommand,
        // SizeCommand, ToolCommand and UnbindCommand from BrushModule.
        Set<AbstractCommand> commands = injector.getInstance(Key.get(new TypeLiteral<>() {}));

        for (AbstractCommand cmd : commands) {
            commandRegistry.register(cmd);
        }

        // A registrar failure is logged but not rethrown, so the main command below is still
        // bound.
        try {
            BukkitCommandRegistrar registrar =
                    injector.getInstance(BukkitCommandRegistrar.class);
            registrar.registerAll();
        } catch (Exception e) {
            plugin.getLogger().severe("Error registering 1b1v commands: " + e.getMessage());
        }

        bindMainPluginCommand();
    }

    private void bindMainPluginCommand() {
        OrionCommand orionCommandInstance = injector.getInstance(OrionCommand.class);
        // Bukkit returns null when the command is not declared in the plugin's descriptor; then
        // only an error is logged and startup continues without the main executor.
        PluginCommand mainCommand = plugin.getCommand("1b1v");

        if (mainCommand != null) {
            mainCommand.setExecutor(orionCommandInstance);
            mainCommand.setTabCompleter(orionCommandInstance);
        } else {
            plugin.getLogger().severe("Failed to register command '/1b1v'. Is it defined in plugin.yml?");
        }
    }

    private void registerListeners() {
        PluginManager pm = plugin.getServer().getPluginManager();

        WorldEditPlugin wePlugin = (WorldEditPlugin) pm.getPlugin("WorldEdit");

        Set<Listener> listeners = injector.getInstance(Key.get(new TypeLiteral<>() {}));

        for (Listener listener : listeners) {
            // Matching is by exact simple class name, so any other listener, including a subclass
            // with a different name, is registered unconditionally.
            String name = listener.getClass().getSimpleName();

            // Tab listeners are only registered when WorldEdit is present
            if (name.equals("AliasTabListener") || name.equals("GlobalCommandTabListener")) {
                if (wePlugin != null) {
                    pm.registerEvents(listener, plugin);
                }
                continue;
            }



            pm.registerEvents(listener, plugin);
        }
    }

    /**
     * Started only after commands and listeners exist; the scheduler and session orchestrator
     * started here are the ones stopped again during shutdown.
     */
    private void startBackgroundServices() {
        injector.getInstance(DatabaseMaintenanceScheduler.class).start();
        injector.getInstance(SessionPersistenceOrchestrator.class).start();
        injector.getInstance(BStatsService.class).start();
        injector.getInstance(UpdateCheckService.class).start();
    }

    public void shutdown() {
        // Null when init never ran or injector creation threw, so there is nothing to stop.
        if (injector == null) return;

        isolatePlayersAndListeners();
        flushDataSynchronously();
        shutdownIoAndStorage();
        cleanupMemoryAndThreads();
    }

    /**
     * Menus are closed while this plugin's listeners are still registered, so the close events
     * still reach them; HandlerList.unregisterAll then detaches all of this plugin's listeners
     * before data is flushed.
     */
    private void isolatePlayersAndListeners() {
        try {
            for (Player player : Bukkit.getOnlinePlayers()) {
                Inventory topInv = InventoryViewCompat.getTopInventory(player);
                // Only inventories held by an OrionMenuHolder are closed; players whose top
                // inventory is null or belongs to something else are left alone.
                if (topInv != null && topInv.getHolder() instanceof OrionMenuHolder) {
                    player.closeInventory();
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to safely close 1b1v GUIs: " + e.getMessage());
        }

        try {
            HandlerList.unregisterAll(plugin);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to unregister listeners: " + e.getMessage());
        }
    }

    private void flushDataSynchronously() {
        try {
            SessionPersistenceOrchestrator orchestrator = injector.getInstance(SessionPersistenceOrchestrator.class);
            orchestrator.shutdownSync();
        } catch (ProvisionException ignored) {

            plugin.getLogger().info("Data flush skipped for uninitialized managers.");
        } catch (Exception e) {
            plugin.getLogger().severe("Error during Graceful Data Flush: " + e.getMessage());
        }
    }

    private void shutdownIoAndStorage() {
        try {
            // Session manager first, database last; one try block covers all three, so an
            // exception from an earlier call skips the shutdown calls after it.
            injector.getInstance(OrionSessionManager.class).shutdown();
            injector.getInstance(DatabaseMaintenanceScheduler.class).shutdown();
            injector.getInstance(DatabaseService.class).shutdown();
        } catch (Exception e) {
            plugin.getLogger().severe("Error during I/O Shutdown: " + e.getMessage());
        }
    }

    private void cleanupMemoryAndThreads() {
        try {
            injector.getInstance(BrushStateManager.class).shutdown();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to clear brush states: " + e.getMessage());
        }

        try {
            // Bukkit tasks are cancelled before the async executor stops; both share a try block,
            // so a failure in cancelTasks skips the executor shutdown.
            Bukkit.getScheduler().cancelTasks(plugin);
            injector.getInstance(AsyncExecutor.class).shutdown();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to cancel tasks or shutdown async executor: " + e.getMessage());
        }
    }

    public Injector getInjector() {
        return injector;
    }
}
