/*
 * Registers feature services with Guice: the external command parser as a singleton, and set
 * multibindings for login notifications, event listeners and Orion subcommands. Each
 * Multibinder.newSetBinder call for a given element type adds to one shared set rather than
 * replacing it. GuiModule, for example, adds its own entries to the same Listener set. Code that
 * injects Set<Listener> or Set<OrionSubCommand> therefore receives every entry contributed by
 * every installed module.
 */
package com.bridevan.orion.framework.di;

import com.bridevan.orion.brush.fawe.ExternalCommandParser;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.CommandInterceptor;
import com.bridevan.orion.framework.command.infrastructure.ForeignCommandIndexService;
import com.bridevan.orion.framework.command.infrastructure.GlobalCommandTabListener;
import com.bridevan.orion.framework.command.infrastructure.TakeoverVisibilityListener;
import com.bridevan.orion.framework.command.preprocessing.CommandPreprocessorStep;
import com.bridevan.orion.framework.command.subcommands.OrionSubCommand;
import com.bridevan.orion.framework.command.subcommands.ReloadSubcommand;
import com.bridevan.orion.framework.command.subcommands.WikiSubcommand;
import com.bridevan.orion.framework.integration.versioncheck.CurrentEditionUpdateNotification;
import com.bridevan.orion.framework.integration.versioncheck.LitePromotionNotificationService;
import com.bridevan.orion.framework.integration.versioncheck.command.CheckUpdateSubcommand;
import com.bridevan.orion.framework.integration.versioncheck.command.UpdateNotifySubcommand;
import com.bridevan.orion.framework.notification.LoginNotification;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.event.Listener;

/**
 * Binds implemented feature service contracts and feature-level collections.
 * <p>
 * It contains multibindings consumed by the framework start-up flow.
 */
public class OrionFeatureModule extends AbstractModule {

  @Override
  protected void configure() {
    // Singleton scope makes every injection point share one parser instance.
    bind(ExternalCommandParser.class).in(Scopes.SINGLETON);

    // Login notification services
    var notificationBinder = Multibinder.newSetBinder(binder(), LoginNotification.class);
    notificationBinder.addBinding().to(CurrentEditionUpdateNotification.class);
    notificationBinder.addBinding().to(LitePromotionNotificationService.class);

    var listenerBinder = Multibinder.newSetBinder(binder(), Listener.class);
    // Entries bound with to(...) follow the scope of the target class, so the set shares an
    // instance with other injection points only when that class is itself a singleton.
    listenerBinder.addBinding().to(CommandInterceptor.class);
    listenerBinder.addBinding().to(ForeignCommandIndexService.class);
    listenerBinder.addBinding().to(GlobalCommandTabListener.class);
    listenerBinder.addBinding().to(TakeoverVisibilityListener.class);

    var subCommandBinder = Multibinder.newSetBinder(binder(), OrionSubCommand.class);
    // Adding a subcommand only needs another addBinding line here; consumers of the injected set
    // pick it up without further changes.
    subCommandBinder.addBinding().to(ReloadSubcommand.class);
    subCommandBinder.addBinding().to(WikiSubcommand.class);
    subCommandBinder.addBinding().to(UpdateNotifySubcommand.class);
    subCommandBinder.addBinding().to(CheckUpdateSubcommand.class);

    // These two calls add no elements and only declare the sets. Set<CommandPreprocessorStep> and
    // Set<AbstractCommand> can then be injected, as empty sets, even when no module contributes to
    // them. Without the declarations, injecting them would fail when the injector is built.
    Multibinder.newSetBinder(binder(), CommandPreprocessorStep.class);
    Multibinder.newSetBinder(binder(), AbstractCommand.class);
  }
}
