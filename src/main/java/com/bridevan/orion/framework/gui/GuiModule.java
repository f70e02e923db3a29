/*
 * Wires the GUI layer. The session and window managers are bound as singletons, the widget
 * registry as an eager singleton, and both managers are added to the shared Listener set. All GUI
 * config objects come from one ConfigurationGuiStore, which is built from the message manager's
 * configuration. Each typed provider returns one section of that store, so every config view is
 * backed by the same store instance.
 */
package com.bridevan.orion.framework.gui;

import com.bridevan.orion.framework.gui.configurationlegacy.BrushListGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.ClipboardGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.CommandGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.bridevan.orion.framework.gui.configurationlegacy.ConstructGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.ProceduralGuiConfig;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.event.Listener;

/**
 * Registers GUI framework services and provides GUI config objects as Singletons.
 * <p>
 * Provides typed views from ConfigurationGuiStore for dependency injection.
 */
public class GuiModule extends AbstractModule {

  @Override
  protected void configure() {
    // Because both managers are singletons, the Listener set entries below resolve to the same
    // instances that other classes receive. Event handling and menu code therefore act on one
    // shared session state.
    bind(GuiStateManager.class).in(Scopes.SINGLETON);
    bind(GuiWindowManager.class).in(Scopes.SINGLETON);
    // asEagerSingleton builds the registry, and so collects the WidgetProvider set, as soon as the
    // injector is created instead of on first use.
    bind(GuiRegistry.class).asEagerSingleton();

    // Bind listener
    var listenerBinder = Multibinder.newSetBinder(binder(), Listener.class);
    listenerBinder.addBinding().to(GuiWindowManager.class);
    listenerBinder.addBinding().to(GuiStateManager.class);

  }

  @Provides
  @Singleton
  public ConfigurationGuiStore provideConfigStore(MessageManager messageManager) {
    // Built once, from the configuration MessageManager holds when the store is first requested.
    return new ConfigurationGuiStore(messageManager.getConfig());
  }

  @Provides
  @Singleton
  public CommonGuiConfig provideCommonConfig(ConfigurationGuiStore store) {
    // Singleton scope caches the first section returned; every consumer keeps that same object for
    // the lifetime of the injector.
    return store.getCommon();
  }

  @Provides
  @Singleton
  public BrushListGuiConfig provideBrushListConfig(ConfigurationGuiStore store) {
    return store.getBrushList();
  }

  @Provides
  @Singleton
  public CommandGuiConfig provideCommandConfig(ConfigurationGuiStore store) {
    return store.getCommand();
  }

  @Provides
  @Singleton
  public ConstructGuiConfig provideConstructConfig(ConfigurationGuiStore store) {
    return store.getConstruct();
  }

  @Provides
  @Singleton
  public ClipboardGuiConfig provideClipboardConfig(ConfigurationGuiStore store) {
    return store.getClipboard();
  }

  @Provides
  @Singleton
  public ProceduralGuiConfig provideProceduralConfig(ConfigurationGuiStore store) {
    return store.getPro();
  }
}
