/*
 * Binds the selection service as a singleton and adds SelectionCommand to the multibound set of
 * AbstractCommand, so that it is injected along with the other commands in that set.
 */
package com.bridevan.orion.selection;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

public class SelectionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SelectionManagementService.class).in(Scopes.SINGLETON);

        Multibinder.newSetBinder(binder(), AbstractCommand.class).addBinding().to(SelectionCommand.class);
    }
}
