/*
 * Describes the crystal brush to the rest of the plugin. Its nested Guice module wires the crystal
 * pieces together: it adds this feature, the crystal sub-command and the crystal brush handler to
 * their multibound sets as singletons, and binds the crystal generator as a singleton. Code that
 * injects those sets receives the crystal entries without naming crystal classes.
 */
package com.bridevan.orion.brush.custom.crystal;

import com.bridevan.orion.brush.api.BrushFeature;
import com.bridevan.orion.brush.custom.crystal.data.CrystalBrushState;
import com.bridevan.orion.brush.handler.BrushHandler;
import com.bridevan.orion.brush.presentation.command.handler.BrushSubCommandHandler;
import com.bridevan.orion.brush.procedural.generator.CrystalGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CrystalFeature implements BrushFeature<CrystalBrushState> {

    @Override
    public @NotNull String getId() {
        return "crystal";
    }

    @Override
    public @NotNull Material getIcon() {
        return Material.AMETHYST_CLUSTER;
    }

    @Override
    public @NotNull Class<CrystalBrushState> getSettingsClass() {
        return CrystalBrushState.class;
    }

    @Override
    public @NotNull CrystalBrushState createDefaultSettings() {
        // Built with the no-argument constructor, so default settings have no tool attached,
        // unlike the state the sub-command creates.
        return new CrystalBrushState();
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public boolean hasPermission(Player player) {
        return player.hasPermission("1b1v.brush.crystal");
    }

    public static class Module extends AbstractModule {
        @Override
        protected void configure() {
            // A TypeLiteral is needed because the wildcard generic type BrushFeature<?> cannot be
            // written as a class literal.
            Multibinder<BrushFeature<?>> feats = Multibinder.newSetBinder(binder(), new TypeLiteral<BrushFeature<?>>() {});
            feats.addBinding().to(CrystalFeature.class).in(Scopes.SINGLETON);

            Multibinder<BrushSubCommandHandler> cmds = Multibinder.newSetBinder(binder(), BrushSubCommandHandler.class);
            cmds.addBinding().to(CrystalBrushCommand.class).in(Scopes.SINGLETON);

            bind(CrystalGenerator.class).in(Scopes.SINGLETON);

            Multibinder<BrushHandler> handlers = Multibinder.newSetBinder(binder(), BrushHandler.class);
            handlers.addBinding().to(CrystalBrushHandler.class).in(Scopes.SINGLETON);
        }
    }
}
