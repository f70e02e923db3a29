package com.bridevan.orion.selection;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class SelectionModule extends AbstractModule {
    @Override
    protected void configure() {
        // One shared instance, matching the class's @Singleton.
        bind(SelectionManagementService.class).in(Scopes.SINGLETON);
    }
}
