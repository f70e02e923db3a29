/*
 * Wires the recolor feature into Guice. Every core, GUI, selection, palette and shape service is
 * bound as a singleton, so all injection points share one instance. The two command classes are
 * added to a set binding of AbstractCommand, and the session store is added to a set binding of
 * Listener. Only bindings are declared here; nothing is constructed until the injector needs it.
 */
package com.bridevan.orion.recolor;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.recolor.core.RecolorExclusionRegistry;
import com.bridevan.orion.recolor.core.RecolorMapBuilder;
import com.bridevan.orion.recolor.core.RecolorSelectionResolver;
import com.bridevan.orion.recolor.core.RegionBlockTypeScanner;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewCalculator;
import com.bridevan.orion.recolor.presentation.command.RecolorCommand;
import com.bridevan.orion.recolor.presentation.command.RecolorPaletteDebugCommand;
import com.bridevan.orion.recolor.presentation.gui.RecolorApplyService;
import com.bridevan.orion.recolor.presentation.gui.RecolorMenuPresenter;
import com.bridevan.orion.recolor.presentation.gui.RecolorMenuView;
import com.bridevan.orion.recolor.presentation.gui.RecolorSessionStore;
import com.bridevan.orion.recolor.shape.BlockShapeClassifier;
import com.bridevan.orion.recolor.shape.MaterialBaseNameExtractor;
import com.bridevan.orion.recolor.shape.MaterialFamilyBundler;
import com.bridevan.orion.recolor.shape.ShapeAwareStateTransferor;
import com.bridevan.orion.recolor.shape.ShapeAwareVariantResolver;
import com.bridevan.orion.recolor.shape.ShapeSuffixCandidateGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

import org.bukkit.event.Listener;

/**
 * Registers all recolor services, GUI components, command bindings and listeners.
 */
public class RecolorModule extends AbstractModule {

  @Override
  protected void configure() {
    // Core Services & Session Store
    bind(RecolorExclusionRegistry.class).in(Scopes.SINGLETON);
    // The map builder and the block scanner both receive the exclusion registry. Because the
    // registry is a singleton, they read the same array that its load() method fills rather than
    // separate empty registries.
    bind(RegionBlockTypeScanner.class).in(Scopes.SINGLETON);
    bind(RecolorMapBuilder.class).in(Scopes.SINGLETON);
    bind(RecolorSessionStore.class).in(Scopes.SINGLETON);

    // GUI Components, Selection & Palette Preview
    bind(RecolorMenuPresenter.class).in(Scopes.SINGLETON);
    bind(RecolorMenuView.class).in(Scopes.SINGLETON);
    bind(RecolorApplyService.class).in(Scopes.SINGLETON);
    bind(RecolorSelectionResolver.class).in(Scopes.SINGLETON);
    bind(QuickPalettePreviewCalculator.class).in(Scopes.SINGLETON);

    // Shape-Aware Variant Resolution Services
    bind(BlockShapeClassifier.class).in(Scopes.SINGLETON);
    bind(MaterialBaseNameExtractor.class).in(Scopes.SINGLETON);
    bind(ShapeSuffixCandidateGenerator.class).in(Scopes.SINGLETON);
    bind(ShapeAwareVariantResolver.class).in(Scopes.SINGLETON);
    bind(ShapeAwareStateTransferor.class).in(Scopes.SINGLETON);
    bind(MaterialFamilyBundler.class).in(Scopes.SINGLETON);

    // Command Handlers
    Multibinder<AbstractCommand> commandBinder = Multibinder.newSetBinder(binder(), AbstractCommand.class);
    // Multibinder contributions are merged into one injectable Set<AbstractCommand>, so adding a
    // command means adding one more binding here.
    commandBinder.addBinding().to(RecolorCommand.class);
    commandBinder.addBinding().to(RecolorPaletteDebugCommand.class);

    // Event Listeners
    Multibinder<Listener> listenerBinder = Multibinder.newSetBinder(binder(), Listener.class);
    // Linking to the class reuses its singleton binding above, so the listener in this set is the
    // same session store instance injected wherever RecolorSessionStore is requested.
    listenerBinder.addBinding().to(RecolorSessionStore.class);
  }
}
