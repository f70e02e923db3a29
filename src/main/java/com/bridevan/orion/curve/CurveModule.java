/*
 * Guice module that wires the curve feature: it registers the liana generation service and
 * CurvePathService, the latter as a singleton.
 */
package com.bridevan.orion.curve;

import com.bridevan.orion.curve.liana.LianaCommand;
import com.bridevan.orion.curve.liana.LianaGenerationService;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

public class CurveModule extends AbstractModule {
    @Override
    protected void configure() {

        bind(LianaGenerationService.class);
        bind(CurvePathService.class).in(Scopes.SINGLETON);

        // Adding LianaCommand to the AbstractCommand set binding lets whatever injects that set
        // pick it up alongside commands bound elsewhere.
        Multibinder<AbstractCommand> commandBinder = Multibinder.newSetBinder(binder(), AbstractCommand.class);

        commandBinder.addBinding().to(LianaCommand.class);
    }
}
