/*
 * Collects custom WorldEdit pattern parsers and registers them with the pattern factory. The
 * constructor queues each parser as a deferred entry holding an enabled check and a constructor
 * function. registerAll later builds the enabled entries: standard ones go to the end of the
 * factory's parser list, and overriding ones are pushed to the front by reflection so they are
 * consulted first. Both queues are emptied afterwards.
 */
package com.bridevan.orion.pattern;

import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.mapping.block.BlockVariantMapper;
import com.bridevan.orion.pattern.flora.FlowersPatternParser;
import com.bridevan.orion.pattern.flora.GrassPatternParser;
import com.bridevan.orion.pattern.noise.RidgedMultiPatternParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.factory.PatternFactory;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.internal.registry.AbstractFactory;
import com.sk89q.worldedit.internal.registry.InputParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

@Singleton
public class FawePatternHook {

    /**
     * Parsers inserted at the head of the factory's list so they take precedence over existing
     * parsers.
     */
    private final List<PendingParser<Pattern>> overridingPatterns = new ArrayList<>();
    /**
     * Parsers appended through the factory's public register call.
     */
    private final List<PendingParser<Pattern>> standardPatterns   = new ArrayList<>();

    private final WorldEdit worldEdit;
    private final MessageManager messageManager;
    private final BlockVariantMapper blockVariantMapper;
    private final AsyncExecutor asyncExecutor;

    @Inject
    public FawePatternHook(
            WorldEdit worldEdit,
            MessageManager messageManager,
            BlockVariantMapper blockVariantMapper,
            AsyncExecutor asyncExecutor
    ) {
        this.worldEdit = worldEdit;
        this.messageManager = messageManager;
        this.blockVariantMapper = blockVariantMapper;
        this.asyncExecutor = asyncExecutor;

        // Each enabled check here always returns true, and the parsers are not built until
        // registerAll runs.
        standardPattern(() -> true, RidgedMultiPatternParser::new);
        standardPattern(() -> true, FlowersPatternParser::new);
        standardPattern(() -> true, we -> new GrassPatternParser(we, this.asyncExecutor));
    }

    private void overridePattern(BooleanSupplier isEnabled,
                                 Function<WorldEdit, InputParser<Pattern>> constructor) {
        overridingPatterns.add(new PendingParser<>(isEnabled, constructor));
    }

    private void standardPattern(BooleanSupplier isEnabled,
                                 Function<WorldEdit, InputParser<Pattern>> constructor) {
        standardPatterns.add(new PendingParser<>(isEnabled, constructor));
    }

    /**
     * Must run after the WorldEdit pattern factory is available. The queues are cleared at the
     * end, so a second call registers nothing.
     */
    public void registerAll() {
        PatternFactory factory = worldEdit.getPatternFactory();

        // Enabled checks are evaluated now, not at queue time, and a fresh parser is constructed
        // for each enabled entry.
        for (PendingParser<Pattern> pending : standardPatterns) {
            if (pending.isEnabled()) {
                factory.register(pending.construct(worldEdit));
            }
        }

        // Overrides are processed in list order, and each one is inserted at index 0. Of several
        // overrides, the last one processed ends up first.
        for (PendingParser<Pattern> pending : overridingPatterns) {
            if (pending.isEnabled()) {
                injectParserAtStart(factory, pending.construct(worldEdit));
            }
        }

        overridingPatterns.clear();
        standardPatterns.clear();
    }

    // Inserts the parser before all existing ones so it takes precedence
    @SuppressWarnings("unchecked")
    private boolean injectParserAtStart(Object factory, Object myParser) {
        try {
            // Reads the private "parsers" list declared on AbstractFactory. This relies on the
            // field name existing in the loaded WorldEdit build.
            Field parsersField = AbstractFactory.class.getDeclaredField("parsers");
            parsersField.setAccessible(true);

            List<Object> parsers = (List<Object>) parsersField.get(factory);
            // Prepending works directly on the factory's own list, so the change is visible to
            // later parsing without re-registering.
            parsers.add(0, myParser);
            return true;
        } catch (Exception e) {
            // Any reflection or list failure is only logged. The return value is false, but
            // registerAll does not check it, so a failed override is silently skipped.
            System.err.println("[1b1v] Reflection error when registering a pattern! "
                    + e.getMessage());
            return false;
        }
    }

    /**
     * Deferred registration entry. Holding a supplier and a constructor lets both the enabled
     * check and parser creation wait until WorldEdit is passed in.
     */
    private static class PendingParser<T> {
        private final BooleanSupplier isEnabled;
        private final Function<WorldEdit, InputParser<T>> constructor;

        public PendingParser(BooleanSupplier isEnabled,
                             Function<WorldEdit, InputParser<T>> constructor) {
            this.isEnabled = isEnabled;
            this.constructor = constructor;
        }

        public boolean isEnabled() { return isEnabled.getAsBoolean(); }

        public InputParser<T> construct(WorldEdit worldEdit) {
            return constructor.apply(worldEdit);
        }
    }
}
