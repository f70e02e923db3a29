/*
 * Builds the Gson used for brush state JSON. Materials are written by enum name and read back as
 * AIR when the name is unknown. Each BrushState is written with its fields plus a class_type
 * holding its class's simple name. Reading looks that name up in BrushStateRegistry, creates a
 * no-argument instance, and overlays the stored JSON on that instance's JSON, so fields missing
 * from storage keep their defaults.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public class BrushStateGson {

    private static final JsonSerializer<Material> MATERIAL_SERIALIZER =
            (src, typeOfSrc, context) -> new JsonPrimitive(src.name());

    /**
     * A name that is not a Material constant becomes AIR instead of failing the whole brush.
     */
    private static final JsonDeserializer<Material> MATERIAL_DESERIALIZER = (json, typeOfT, context) -> {
        try {
            return Material.valueOf(json.getAsString());
        } catch (IllegalArgumentException e) {
            return Material.AIR;
        }
    };

    /**
     * PLAIN_GSON has the Material adapters but no BrushState adapter, so the adapter below can
     * write and parse fields through it without calling back into itself.
     */
    private static final Gson PLAIN_GSON = new GsonBuilder()
            .registerTypeAdapter(Material.class, MATERIAL_SERIALIZER)
            .registerTypeAdapter(Material.class, MATERIAL_DESERIALIZER)
            .create();

    /**
     * registerTypeHierarchyAdapter sends every BrushState subclass through BrushStateAdapter;
     * pretty printing applies only to this instance.
     */
    public static Gson create(BrushStateRegistry brushRegistry, JavaPlugin plugin) {
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .registerTypeAdapter(Material.class, MATERIAL_SERIALIZER)
                .registerTypeAdapter(Material.class, MATERIAL_DESERIALIZER)
                .registerTypeHierarchyAdapter(BrushState.class, new BrushStateAdapter(brushRegistry, plugin.getLogger()))
                .create();
    }

    private static class BrushStateAdapter implements JsonSerializer<BrushState>, JsonDeserializer<BrushState> {

        private final BrushStateRegistry registry;
        private final Logger logger;

        public BrushStateAdapter(BrushStateRegistry registry, Logger logger) {
            this.registry = registry;
            this.logger = logger;
        }

        @Override
        public JsonElement serialize(BrushState src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement elem = PLAIN_GSON.toJsonTree(src);

            if (elem.isJsonObject()) {
                JsonObject obj = elem.getAsJsonObject();
                // The simple name resolves on load because BrushStateRegistry.register stores each
                // class under its simple name as well as under its prefix.
                obj.addProperty("class_type", src.getClass().getSimpleName());
                return obj;
            }
            return elem;
        }

        @Override
        public BrushState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject dbJson = json.getAsJsonObject();

            String typeName = extractClassType(dbJson);
            Class<? extends BrushState> clazz = resolveClass(typeName);
            // The default instance is both the base for the merge and the value returned if the
            // merge fails.
            BrushState defaultInstance = createDefaultInstance(clazz, typeName);

            return mergeAndParseSafely(defaultInstance, dbJson, clazz, typeName);
        }

        private String extractClassType(JsonObject dbJson) {
            if (!dbJson.has("class_type")) {
                throw new JsonParseException("JSON object is missing 'class_type'. Cannot deserialize brush state.");
            }
            return dbJson.get("class_type").getAsString();
        }

        private Class<? extends BrushState> resolveClass(String typeName) {
            Class<? extends BrushState> clazz = registry.getClass(typeName);
            if (clazz == null) {
                throw new JsonParseException(
                        "Unknown brush state type: '" + typeName + "'. " +
                                "Module might be unloaded or class renamed."
                );
            }
            return clazz;
        }

        /**
         * setAccessible lets private no-argument constructors be used; any failure becomes a
         * JsonParseException, which BrushSnapshotGateway's parse step turns into a dropped row.
         */
        private BrushState createDefaultInstance(Class<? extends BrushState> clazz, String typeName) {
            try {
                Constructor<? extends BrushState> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new JsonParseException(
                        "Class " + typeName + " lacks a no-args constructor required for safe deserialization.", e
                );
            } catch (Exception e) {
                throw new JsonParseException("Failed to instantiate state for brush: " + typeName, e);
            }
        }

        // Overlays the stored JSON onto the defaults so missing fields keep their default values.
        private BrushState mergeAndParseSafely(BrushState defaultInstance, JsonObject dbJson, Class<? extends BrushState> clazz, String typeName) {
            try {
                // Example: defaults {size:5, tool:STONE} merged with stored {size:8} give {size:8,
                // tool:STONE}.
                JsonObject defaultJson = PLAIN_GSON.toJsonTree(defaultInstance).getAsJsonObject();
                JsonObject mergedJson = merge(defaultJson, dbJson);
                return PLAIN_GSON.fromJson(mergedJson, clazz);
            } catch (Exception parseException) {
                logger.warning("Corrupted data or type mismatch for brush '" + typeName + "'.");
                logger.warning("Resetting this brush to default settings to prevent loss. Error: " + parseException.getMessage());
                return defaultInstance;
            }
        }

        private JsonObject merge(JsonObject base, JsonObject overlay) {
            JsonObject result = base.deepCopy();
            for (Map.Entry<String, JsonElement> entry : overlay.entrySet()) {
                String key = entry.getKey();
                JsonElement overlayElement = entry.getValue();

                // A stored null never overrides a default, so the default value stays in place.
                if (overlayElement == null || overlayElement.isJsonNull()) continue;

                // Nested objects merge key by key, while arrays and primitives from storage
                // replace the default whole: default {opts:{a:1,b:2}} with stored {opts:{b:3}}
                // gives {opts:{a:1,b:3}}.
                if (result.has(key) && result.get(key).isJsonObject() && overlayElement.isJsonObject()) {
                    result.add(key, merge(result.getAsJsonObject(key), overlayElement.getAsJsonObject()));
                } else {
                    result.add(key, overlayElement);
                }
            }
            return result;
        }
    }
}
