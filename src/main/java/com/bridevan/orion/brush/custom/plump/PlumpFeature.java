/*
 * Registers the plump brush with Guice and describes it to the brush framework. The nested Module
 * adds this feature, PlumpBrushCommand and PlumpBrushHandler to their multibound sets and binds
 * PlumpGenerator, all as singletons. The feature methods supply its id, icon, ordering, settings
 * class and permission check.
 */
package com.bridevan.orion.brush.custom.plump;

import com.bridevan.orion.brush.api.BrushFeature;
import com.bridevan.orion.brush.custom.plump.data.PlumpBrushState;
import com.bridevan.orion.brush.handler.BrushHandler;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.procedural.generator.PlumpGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Feature module registration for the plump brush.
 *
 * <p>Registers:
 * <ul>
 *   <li>{@link BrushFeature} implementation</li>
 *   <li>Command handler</li>
 *   <li>Brush handler</li>
 *   <li>Injector binding for {@link PlumpGenerator}</li>
 * </ul>
 */
public class PlumpFeature implements BrushFeature<PlumpBrushState> {

    /**
     * Module for plump-related bindings.
     */
    public static class Module extends AbstractModule {
        @Override
        protected void configure() {
            // Multibinder lets many feature modules contribute to one injected Set. The
            // TypeLiteral is needed because BrushFeature is generic.
            Multibinder.newSetBinder(binder(), new TypeLiteral<BrushFeature<?>>() {})
                    .addBinding().to(PlumpFeature.class).in(Scopes.SINGLETON);

            Multibinder.newSetBinder(binder(), BrushSubCommandHandler.class)
                    .addBinding().to(PlumpBrushCommand.class).in(Scopes.SINGLETON);

            // One shared generator instance for every injection point.
            bind(PlumpGenerator.class).in(Scopes.SINGLETON);

            Multibinder.newSetBinder(binder(), BrushHandler.class)
                    .addBinding().to(PlumpBrushHandler.class).in(Scopes.SINGLETON);
        }
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public @NotNull String getId() {
        return "plump";
    }

    @Override
    public @NotNull Material getIcon() {
        return Material.SLIME_BALL;
    }

    @Override
    public @NotNull Class<PlumpBrushState> getSettingsClass() {
        return PlumpBrushState.class;
    }

    @Override
    public @NotNull PlumpBrushState createDefaultSettings() {
        // Uses the no-arg constructor, which sets pattern to stone but binds no tool, unlike the
        // supplier in PlumpBrushCommand.
        return new PlumpBrushState();
    }

    @Override
    public boolean hasPermission(Player player) {
        // Must match the node checked by the command and the handler.
        return player.hasPermission("1b1v.brush.plump");
    }
}
