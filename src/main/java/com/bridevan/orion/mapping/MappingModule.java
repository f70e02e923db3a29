/*
 * Registers the mapping package's Guice bindings; the profile repository and the nearest-color
 * finder are each shared as one instance per injector.
 */
package com.bridevan.orion.mapping;

import com.bridevan.orion.mapping.block.BlockVariantMapper;
import com.bridevan.orion.mapping.visual.BlockVisualProfileRepository;
import com.bridevan.orion.mapping.visual.NearestBlockByColorFinder;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class MappingModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is given here, so Guice takes the scope from the @Singleton annotation on the
        // class itself.
        bind(BlockVariantMapper.class);
        bind(BlockVisualProfileRepository.class).in(Scopes.SINGLETON);
        bind(NearestBlockByColorFinder.class).in(Scopes.SINGLETON);
    }
}
