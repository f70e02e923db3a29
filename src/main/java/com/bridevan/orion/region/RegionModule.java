/*
 * Guice module for the region feature. It binds the frame, polygon and center-vertical generation
 * services as singletons and adds the matching three commands to the multibound set of
 * AbstractCommand. That set gathers contributions from every module that adds to it.
 */
package com.bridevan.orion.region;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.region.centervertical.CenterVerticalCommand;
import com.bridevan.orion.region.centervertical.CenterVerticalGenerationService;
import com.bridevan.orion.region.frame.FrameCommand;
import com.bridevan.orion.region.frame.FrameGenerationService;
import com.bridevan.orion.region.polygon.PolygonCommand;
import com.bridevan.orion.region.polygon.PolygonGenerationService;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

public class RegionModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives every command that injects one of these services the same shared
        // instance.
        bind(FrameGenerationService.class).in(Scopes.SINGLETON);
        bind(PolygonGenerationService.class).in(Scopes.SINGLETON);
        bind(CenterVerticalGenerationService.class).in(Scopes.SINGLETON);

        // Each addBinding adds one element to the shared AbstractCommand set rather than replacing
        // bindings made elsewhere.
        var commandBinder = Multibinder.newSetBinder(binder(), AbstractCommand.class);
        commandBinder.addBinding().to(FrameCommand.class);
        commandBinder.addBinding().to(PolygonCommand.class);
        commandBinder.addBinding().to(CenterVerticalCommand.class);
    }
}
