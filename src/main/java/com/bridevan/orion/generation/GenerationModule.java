/*
 * Registers the two generation services as single shared instances and adds the platform and onion
 * commands to the set binding of AbstractCommand. Whatever consumes that set picks up both
 * commands without naming them.
 */
package com.bridevan.orion.generation;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.generation.onion.OnionCommand;
import com.bridevan.orion.generation.onion.OnionGenerationService;
import com.bridevan.orion.generation.platform.PlatformCommand;
import com.bridevan.orion.generation.platform.PlatformGenerationService;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

/**
 * Guice module for the generation module.
 * Contributes PlatformCommand and OnionCommand via a multibinder.
 */
public class GenerationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PlatformGenerationService.class).in(Scopes.SINGLETON);
        bind(OnionGenerationService.class).in(Scopes.SINGLETON);

        // A set binder lets any module add to the same AbstractCommand set, so one addBinding line
        // here is enough to register a new command.
        Multibinder<AbstractCommand> commandBinder = Multibinder.newSetBinder(binder(), AbstractCommand.class);
        commandBinder.addBinding().to(PlatformCommand.class);
        commandBinder.addBinding().to(OnionCommand.class);
    }
}
