package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class BrushStateRegistry {

    /**
     * Typed binding token pairing a prefix with a {@link BrushState} subclass.
     *
     * <p>Bind states with {@code Multibinder<Registration>};
     * the registry receives them via its constructor.
     */
    public static class Registration {
        public final String prefix;
        public final Class<? extends BrushState> stateClass;

        public Registration(String prefix, Class<? extends BrushState> stateClass) {
            this.prefix = prefix;
            this.stateClass = stateClass;
        }
    }

    /**
     * Prefixes and simple class names share one map. A prefix equal to another class's simple name
     * overwrites it, and the last registration wins.
     */
    private final Map<String, Class<? extends BrushState>> typeMap = new ConcurrentHashMap<>();

    @Inject
    public BrushStateRegistry(Set<Registration> registrations) {
        for (Registration reg : registrations) {
            register(reg.prefix, reg.stateClass);
        }
    }

    public void register(String id, Class<? extends BrushState> clazz) {
        if (id == null || clazz == null) return;

        typeMap.put(id, clazz);
        // Each state is found both by its prefix and by its simple name, the value written as
        // class_type.
        typeMap.put(clazz.getSimpleName(), clazz);
    }

    public Class<? extends BrushState> getClass(String typeName) {
        if (typeName == null) return null;

        Class<? extends BrushState> directMatch = typeMap.get(typeName);
        if (directMatch != null) return directMatch;

        // Fall back to the lower-cased part before the first underscore as a registered prefix.
        String lowerName = typeName.toLowerCase();
        // For example, "Sphere_v2" becomes "sphere_v2" and looks up "sphere". Prefixes must
        // therefore be lowercase to match here. Names without an underscore get no fallback.
        int underscoreIndex = lowerName.indexOf('_');
        if (underscoreIndex != -1) {
            String prefix = lowerName.substring(0, underscoreIndex);
            return typeMap.get(prefix);
        }

        return null;
    }
}
