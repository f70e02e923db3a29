/*
 * Builds the Guice bindings for platform objects. The plugin instance is bound under three types.
 * The config, edition and WorldEdit handles come from provider methods that run once and are then
 * cached as singletons. The edition provider reads a properties resource bundled in the JAR, and
 * falls back to the full edition whenever that resource is missing or cannot be read.
 */
package com.bridevan.orion.framework.di;

import com.bridevan.orion.Orion;
import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.data.OrionEdition;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.InputStream;
import java.util.Properties;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Binds Paper platform objects and Orion framework services.
 */
public class OrionCoreModule extends AbstractModule {

  private final Orion plugin;

  public OrionCoreModule(Orion plugin) {
    this.plugin = plugin;
  }

  @Override
  protected void configure() {
    // Binding the one instance under Orion, JavaPlugin and Plugin lets a consumer request any of
    // these types and receive the same plugin object.
    bind(Orion.class).toInstance(plugin);
    bind(JavaPlugin.class).toInstance(plugin);
    bind(Plugin.class).toInstance(plugin);
  }

  @Provides
  @Singleton
  public MainConfig provideMainConfig() {
    MainConfig config = new MainConfig(plugin);
    // load runs before the config is returned, so every injected MainConfig is already populated.
    config.load();
    return config;
  }

  @Provides
  @Singleton
  public OrionEdition provideOrionEdition(JavaPlugin plugin) {
    try (InputStream in = plugin.getResource("1b1v-edition.properties")) {
      if (in == null) {
        plugin.getLogger().warning("1b1v-edition.properties not found in JAR. Defaulting to FULL edition.");
        return OrionEdition.FULL;
      }

      Properties props = new Properties();
      props.load(in);
      // Example: "edition= LITE " is trimmed and lowercased to "lite" and gives LITE; any other
      // value, or a missing key (default "full"), gives FULL.
      String value = props.getProperty("edition", "full").trim().toLowerCase();
      return "lite".equals(value) ? OrionEdition.LITE : OrionEdition.FULL;
    } catch (Exception e) {
      plugin.getLogger().severe("Failed to read 1b1v-edition.properties: " + e.getMessage());
      return OrionEdition.FULL;
    }
  }

  @Provides
  @Singleton
  public WorldEdit provideWorldEdit() {
    return WorldEdit.getInstance();
  }

  @Provides
  @Singleton
  public WorldEditPlugin provideWorldEditPlugin(Plugin plugin) {
    // The lookup is by the registered plugin name "WorldEdit", and the cast assumes that plugin is
    // a WorldEditPlugin.
    return (WorldEditPlugin) plugin.getServer().getPluginManager().getPlugin("WorldEdit");
  }
}
