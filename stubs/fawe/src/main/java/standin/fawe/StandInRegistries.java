// Stand-in for the block, item and tag registries a server hands FAWE: every Minecraft 1.21.4 block
// with its properties and default state and every item id, read from the served net.minestom:data
// jar; block materials from FAWE's own bundled data; block tags answered from the same jar.
package standin.fawe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sk89q.worldedit.registry.state.BooleanProperty;
import com.sk89q.worldedit.registry.state.DirectionalProperty;
import com.sk89q.worldedit.registry.state.EnumProperty;
import com.sk89q.worldedit.registry.state.IntegerProperty;
import com.sk89q.worldedit.registry.state.Property;
import com.sk89q.worldedit.util.Direction;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;
import com.sk89q.worldedit.world.registry.BlockCategoryRegistry;
import com.sk89q.worldedit.world.registry.BlockMaterial;
import com.sk89q.worldedit.world.registry.BlockRegistry;
import com.sk89q.worldedit.world.registry.BundledBlockRegistry;
import com.sk89q.worldedit.world.registry.BundledItemRegistry;
import com.sk89q.worldedit.world.registry.BundledRegistries;
import com.sk89q.worldedit.world.registry.ItemRegistry;
import com.sk89q.worldedit.world.registry.PassthroughBlockMaterial;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInRegistries extends BundledRegistries {
    private final Map<String, Map<String, List<String>>> propertyValues = new HashMap<>();
    private final Map<String, Map<String, Property<?>>> properties = new ConcurrentHashMap<>();
    private final List<String> defaultStates = new ArrayList<>();
    private final List<String> items = new ArrayList<>();
    private final Map<String, List<String>> tags = new HashMap<>();

    private static final Set<String> AIR = Set.of("minecraft:air", "minecraft:cave_air", "minecraft:void_air");

    private final BlockRegistry blocks = new BundledBlockRegistry() {
        /** The bundled materials, with the three air blocks reporting as air. */
        @Override
        public BlockMaterial getMaterial(BlockType type) {
            BlockMaterial material = super.getMaterial(type);
            return !AIR.contains(type.id()) ? material : new PassthroughBlockMaterial(material) {
                @Override
                public boolean isAir() {
                    return true;
                }
            };
        }

        @Override
        public Map<String, ? extends Property<?>> getProperties(BlockType type) {
            return properties(type.id());
        }

        @Override
        public Collection<String> values() {
            return defaultStates;
        }

        @Override
        public Map<String, ? extends List<Property<?>>> getAllProperties() {
            Map<String, List<Property<?>>> all = new HashMap<>();
            propertyValues.keySet().forEach(id -> properties(id).forEach((name, p) -> all.computeIfAbsent(name, n -> new ArrayList<>()).add(p)));
            return all;
        }
    };

    private final ItemRegistry itemRegistry = new BundledItemRegistry() {
        @Override
        public Collection<String> values() {
            return items;
        }
    };

    private final BlockCategoryRegistry categories = this::blocksInTag;

    public StandInRegistries() {
        JsonObject blockData = read("blocks.json");
        for (Map.Entry<String, JsonElement> e : blockData.entrySet()) {
            JsonObject block = e.getValue().getAsJsonObject();
            Map<String, List<String>> props = new LinkedHashMap<>();
            if (block.has("properties")) {
                block.getAsJsonObject("properties").entrySet().forEach(p -> props.put(p.getKey(),
                        p.getValue().getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList()));
            }
            propertyValues.put(e.getKey(), props);
            String defaultState = e.getKey();
            int defaultId = block.get("defaultStateId").getAsInt();
            for (Map.Entry<String, JsonElement> s : block.getAsJsonObject("states").entrySet()) {
                if (s.getValue().getAsJsonObject().get("stateId").getAsInt() == defaultId && !s.getKey().equals("[]")) {
                    defaultState += s.getKey();
                }
            }
            defaultStates.add(defaultState);
        }
        items.addAll(read("items.json").keySet());
        read("tags/block.json").entrySet().forEach(t -> tags.put(t.getKey(),
                t.getValue().getAsJsonObject().getAsJsonArray("values").asList().stream().map(JsonElement::getAsString).toList()));
    }

    /** A block's properties, made on first use (WorldEdit's property classes need the platform registered). */
    private Map<String, Property<?>> properties(String id) {
        return properties.computeIfAbsent(id, k -> {
            Map<String, Property<?>> out = new LinkedHashMap<>();
            propertyValues.getOrDefault(k, Map.of()).forEach((name, values) -> out.put(name, property(name, values)));
            return out;
        });
    }

    /**
     * Types are inferred from the values alone, and only a property named facing becomes
     * directional, so another property holding directions stays an EnumProperty of strings;
     * WorldEdit's Bukkit adapter instead builds each property from the type the server declares
     * for it.
     */
    private static Property<?> property(String name, List<String> values) {
        if (values.stream().allMatch(v -> v.equals("true") || v.equals("false"))) {
            return new BooleanProperty(name, new ArrayList<>(values.stream().map(Boolean::parseBoolean).toList()));
        }
        if (values.stream().allMatch(v -> v.matches("\\d+"))) {
            return new IntegerProperty(name, new ArrayList<>(values.stream().map(Integer::parseInt).toList()));
        }
        if (name.equals("facing")) {
            return new DirectionalProperty(name, new ArrayList<>(values.stream().map(v -> Direction.valueOf(v.toUpperCase(Locale.ROOT))).toList()));
        }
        return new EnumProperty(name, new ArrayList<>(values));
    }

    private static JsonObject read(String resource) {
        try (Reader r = new InputStreamReader(StandInRegistries.class.getClassLoader().getResourceAsStream(resource),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** The blocks of a tag such as "minecraft:stairs", following nested "#tag" entries. */
    private Set<BlockType> blocksInTag(String tag) {
        Set<BlockType> out = new LinkedHashSet<>();
        for (String entry : tags.getOrDefault(tag.contains(":") ? tag : "minecraft:" + tag, List.of())) {
            if (entry.startsWith("#")) {
                out.addAll(blocksInTag(entry.substring(1)));
            } else {
                BlockType type = BlockTypes.get(entry);
                if (type != null) out.add(type);
            }
        }
        return out;
    }

    @Override
    public BlockRegistry getBlockRegistry() { return blocks; }

    @Override
    public ItemRegistry getItemRegistry() { return itemRegistry; }

    @Override
    public BlockCategoryRegistry getBlockCategoryRegistry() { return categories; }
}
