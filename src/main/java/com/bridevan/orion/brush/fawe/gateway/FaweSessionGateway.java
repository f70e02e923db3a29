package com.bridevan.orion.brush.fawe.gateway;

import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.Tool;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.session.SessionKey;
import com.sk89q.worldedit.session.SessionOwner;
import com.sk89q.worldedit.util.auth.AuthorizationException;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gateway for FAWE session operations providing a clean abstraction layer between FAWE APIs and domain services.
 *
 */
@Singleton
public class FaweSessionGateway {
    
    private final JavaPlugin plugin;
    
    @Inject
    public FaweSessionGateway(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Retrieves the FAWE BrushTool assigned to the specified item material for the player.
     * <p>
     * <strong>Behavior:</strong>
     * <ul>
     *   <li>If player is currently holding the specified material, returns the BrushTool for that slot</li>
     *   <li>If player is not holding the material, looks up the BrushTool bound to that ItemType from their session</li>
     *   <li>Returns null if no BrushTool is bound to that item type</li>
     * </ul>
     * 
     * @param player player to retrieve brush tool for
     * @param type the item material to retrieve brush tool from
     * @return BrushTool for the specified material, or null if not found
     */
    public BrushTool getBrushTool(Player player, Material type) {
        // Any exception from the session lookup or the adapter is swallowed and returned as null,
        // so callers cannot tell a failure from a missing tool.
        try {
            LocalSession session = getSession(player);
            if (session == null) {
                return null;
            }

            // When the material is in the main hand, the held-item path is used. The false
            // argument means no brush tool is created if none is bound.
            if (isHoldingToolType(player, type)) {
                return session.getBrushTool(BukkitAdapter.adapt(player), false);
            }

            // When the material is not held, this falls back to the binding stored for the item
            // type itself.
            return resolveToolByType(session, type);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Retrieves the FAWE Tool currently assigned to the player's active (held) hotbar slot.
     * 
     * @param player player to retrieve tool for
     * @return Tool in the active slot, or null if no tool is bound
     */
    public Tool getToolInSlot(Player player) {
        // Resolves by whatever the player currently holds, not by a material argument.
        LocalSession session = getSession(player);
        return session == null ? null : session.getTool(BukkitAdapter.adapt(player));
    }
    
    /**
     * Checks if the player is currently holding an item of the specified type in their main hand.
     * 
     * @param player player to check
     * @param type item material to check for
     * @return true if player is holding the specified item type in main hand
     */
    private boolean isHoldingToolType(Player player, Material type) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        // Only the Material is compared, so item meta, name and amount are ignored and any stack
        // of that type matches.
        return mainHand != null && mainHand.getType() == type;
    }
    
    /**
     * Resolves a BrushTool by looking up the bound tool for the given ItemType in the session.
     * 
     * @param session player's LocalSession
     * @param type material to resolve tool for
     * @return BrushTool if found and valid, null otherwise
     */
    private BrushTool resolveToolByType(LocalSession session, Material type) {
        Tool tool = session.getTool(BukkitAdapter.asItemType(type));
        // A non-brush tool bound to the type yields null, the same as having no binding.
        return tool instanceof BrushTool ? (BrushTool) tool : null;
    }
    
    /**
     * Acquires a pure BrushTool instance for the WorldEdit player, suitable for execution.
     * 
     * <strong>Safety Mechanism:</strong> If the current tool in the slot is a wrapped subclass
     * (not a pure BrushTool), this method clears the slot and creates a pure instance.
     * 
     * @param wePlayer WorldEdit player instance
     * @return Pure BrushTool instance ready for execution
     */
    public BrushTool acquirePureBrushTool(com.sk89q.worldedit.entity.Player wePlayer) {
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(wePlayer);
        // The false argument only reads the current binding and creates nothing yet.
        BrushTool existing = session.getBrushTool(wePlayer, false);

        // Only an exact BrushTool is kept. A subclass in the slot is cleared so the call below
        // builds a plain BrushTool, and its brush, mask and size are lost with it.
        if (existing != null && !isPureBrushTool(existing)) {
            session.setTool(wePlayer, (Tool) null);
        }

        // The true argument creates and binds a new BrushTool when the slot is empty, which
        // includes right after the clear above.
        return session.getBrushTool(wePlayer, true);
    }

    /**
     * Checks if the tool is a pure BrushTool instance (not a subclass).
     * 
     * @param tool tool to check
     * @return true if tool is exactly BrushTool class
     */
    private boolean isPureBrushTool(BrushTool tool) {
        // This is an exact class comparison rather than instanceof, so every subclass counts as
        // not pure.
        return tool.getClass() == BrushTool.class;
    }
    
    /**
     * Checks if a BrushTool with an active brush (non-null brush instance) exists for the material.
     * 
     * @param player player to check
     * @param toolType material to check (e.g., PAPER, STICK)
     * @return true if a brush is currently bound to the material slot
     */
    public boolean hasActiveBrush(Player player, Material toolType) {
        BrushTool tool = getBrushTool(player, toolType);
        // A tool can be bound with no brush set yet, and that counts as inactive.
        return tool != null && tool.getBrush() != null;
    }
    
    /**
     * Retrieves the current brush size for the specified brush tool.
     * 
     * @param player player whose brush to query
     * @param toolType material identifying which brush tool to query
     * @return current brush size in blocks, or 5 as default if tool is not found
     */
    public int getBrushSize(Player player, Material toolType) {
        BrushTool tool = getBrushTool(player, toolType);
        // getSize is a double and the cast truncates, so 4.9 reports as 4. The fallback of 5
        // cannot be told apart from a real size of 5.
        return tool != null ? (int) tool.getSize() : 5;
    }
    
    /**
     * Sets the brush size for the specified brush tool.
     * 
     * @param player player whose brush to modify
     * @param toolType material identifying which brush tool to modify
     * @param size new brush size in blocks
     */
    public void setBrushSize(Player player, Material toolType, int size) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool != null) {
            // With no tool bound, the new size is silently dropped.
            tool.setSize(size);
        }
    }
    
    /**
     * Retrieves the current ray-trace range for the specified brush tool.
     * 
     * @param player player whose brush to query
     * @param toolType material identifying which brush tool to query
     * @return current range in blocks, or -1 if tool is not found
     */
    public int getBrushRange(Player player, Material toolType) {
        BrushTool tool = getBrushTool(player, toolType);
        // -1 marks "no tool found"; a found tool's range is returned unchanged.
        return tool != null ? tool.getRange() : -1;
    }
    
    /**
     * Sets the ray-trace range for the specified brush tool.
     * 
     * <p>This parameter controls how far the brush ray-trace extends when clicked.</p>
     * 
     * @param player player whose brush to modify
     * @param toolType material identifying which brush tool to modify
     * @param range new ray-trace range in blocks
     */
    public void setBrushRange(Player player, Material toolType, int range) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool != null) {
            tool.setRange(range);
        }
    }
    
    /**
     * Unbinds (removes) the brush tool from the specified slot.
     * 
     * @param player player whose brush to unbind
     * @param toolType material identifying which brush tool to remove
     */
    public void unbindBrush(Player player, Material toolType) {
        try {
            LocalSession session = getSession(player);
            if (session != null) {
                // The binding is cleared by item type, whatever the player is holding.
                session.setTool(BukkitAdapter.asItemType(toolType), null);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell whether the unbind took
            // effect.
            plugin.getLogger().log(Level.WARNING, "Failed to unbind brush for tool: " + toolType, e);
        }
    }
    
    /**
     * Retrieves the current mask string for the specified brush tool.
     * 
     * @param player player whose brush to query
     * @param toolType material identifying which brush tool to query
     * @return mask string in FAWE expression format, or null if no mask is set
     */
    public String getBrushMask(Player player, Material toolType) {
        BrushTool tool = getBrushTool(player, toolType);
        // This returns the stored Mask object's toString form, not the expression string that was
        // passed to setBrushMask.
        return tool != null && tool.getMask() != null 
            ? tool.getMask().toString() 
            : null;
    }
    
    /**
     * Sets the mask for the specified brush tool using a FAWE expression string.
     * 
     * @param player player whose brush to modify
     * @param toolType material identifying which brush tool to modify
     * @param mask FAWE mask expression string (e.g., "#air", "stone,dirt"), or null to clear mask
     * @return true if mask was successfully applied, false otherwise
     */
    public boolean setBrushMask(Player player, Material toolType, String mask) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool == null) {
            return false;
        }
        
        // Null or empty clears the mask instead of being treated as a parse error.
        if (mask == null || mask.isEmpty()) {
            tool.setMask(null);
            return true;
        }
        
        try {
            LocalSession session = getSession(player);
            // Parsing happens before setMask, so after a bad expression the previous mask stays in
            // place and false is returned.
            Mask parsedMask = parseMask(player, session, mask);
            tool.setMask(parsedMask);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, 
                "Failed to parse/set brush mask: '" + mask + "' for player " + player.getName(), e);
            return false;
        }
    }
    
    /**
     * Sets the source mask for the specified brush tool using a FAWE expression string.
     * 
     * @param player player whose brush to modify
     * @param toolType material identifying which brush tool to modify
     * @param sourceMask FAWE mask expression string (e.g., ">0", "#air"), or null to clear source mask
     * @return true if source mask was successfully applied, false otherwise
     */
    public boolean setSourceMask(Player player, Material toolType, String sourceMask) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool == null) {
            return false;
        }
        
        // Follows the same clear-on-empty rule as the brush mask.
        if (sourceMask == null || sourceMask.isEmpty()) {
            tool.setSourceMask(null);
            return true;
        }
        
        try {
            LocalSession session = getSession(player);
            // Parsed first, so a bad expression leaves the previous source mask unchanged.
            Mask parsedMask = parseMask(player, session, sourceMask);
            tool.setSourceMask(parsedMask);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, 
                "Failed to parse/set source mask: '" + sourceMask + "' for player " + player.getName(), e);
            return false;
        }
    }
    
    /**
     * Retrieves the current pattern string for the specified brush tool.
     * 
     * <p>The pattern is formatted from the brush's material pattern using
     * BrushFormatter.</p>
     * 
     * @param player player whose brush to query
     * @param toolType material identifying which brush tool to query
     * @return pattern string in FAWE expression format (e.g., "stone,dirt"), or null if no brush is bound or pattern cannot be extracted
     */
    public String getBrushPattern(Player player, Material toolType) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool == null) {
            return null;
        }
        
        Pattern pattern = tool.getMaterial();
        return pattern != null ? BrushFormatter.formatPattern(pattern) : null;
    }
    
    /**
     * Sets the pattern for the specified brush tool using a FAWE expression string.
     * 
     * <p>The pattern is parsed using FAWE's PatternFactory.</p>
     * 
     * 
     * @param player player whose brush to modify
     * @param toolType material identifying which brush tool to modify (e.g., STONE, BLAZE_ROD)
     * @param pattern FAWE pattern expression string (e.g., "stone,dirt", "50%stone,dirt"), or null/empty to leave the pattern unchanged
     * @return true if pattern was successfully applied or left unchanged, false otherwise
     */
    public boolean setBrushPattern(Player player, Material toolType, String pattern) {
        BrushTool tool = getBrushTool(player, toolType);
        if (tool == null) {
            return false;
        }
        
        // Unlike the mask setters, null or empty leaves the current fill untouched and still
        // reports success.
        if (pattern == null || pattern.isEmpty()) {
            return true;
        }
        
        try {
            LocalSession session = getSession(player);
            Pattern parsedPattern = parsePattern(player, session, pattern);
            // Parsing happens before setFill, so a parse error keeps the old fill.
            tool.setFill(parsedPattern);
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, 
                "Failed to parse/set brush pattern: '" + pattern + "' for player " + player.getName(), e);
            return false;
        }
    }
    
    /**
     * Retrieves the LocalSession for the specified player from FAWE's SessionManager.
     * 
     * <p>The session contains all tool bindings and brush configurations for the player.</p>
     * 
     * @param player Bukkit player to get session for
     * @return LocalSession for the player
     */
    private LocalSession getSession(Player player) {
        // Sessions are keyed by the adapted Bukkit player, and every getter and setter above goes
        // through this lookup.
        return WorldEdit.getInstance().getSessionManager()
            .get(BukkitAdapter.adapt(player));
    }
    
    /**
     * Creates a ParserContext for FAWE expression parsing.
     * 
     * <p>The parser context provides FAWE with the actor (player) and session
     * used to parse mask and pattern expressions.</p>
     * 
     * 
     * @param player Bukkit player executing the parse operation
     * @param session player's LocalSession
     * @return configured ParserContext
     */
    private ParserContext createParserContext(Player player, LocalSession session) {
        // Both the actor and the session are set so the mask and pattern factories parse in this
        // player's context.
        ParserContext context = new ParserContext();
        context.setActor(BukkitAdapter.adapt(player));
        context.setSession(session);
        return context;
    }
    
    /**
     * Parses a mask expression string using FAWE's MaskFactory.
     * 
     * @param player Bukkit player executing the parse operation
     * @param session player's LocalSession
     * @param expression FAWE mask expression string (e.g., "#air", "stone,dirt")
     * @return parsed Mask object
     */
    private Mask parseMask(Player player, LocalSession session, String expression) throws Exception {
        ParserContext context = createParserContext(player, session);
        // Throws on an unparseable expression. Every caller catches it, logs it and returns false.
        return WorldEdit.getInstance().getMaskFactory()
            .parseFromInput(expression, context);
    }
    
    /**
     * Parses a pattern expression string using FAWE's PatternFactory.
     * 
     * @param player Bukkit player executing the parse operation
     * @param session player's LocalSession
     * @param expression FAWE pattern expression string
     * @return parsed Pattern object
     */
    private Pattern parsePattern(Player player, LocalSession session, String expression) throws Exception {
        ParserContext context = createParserContext(player, session);
        return WorldEdit.getInstance().getPatternFactory()
            .parseFromInput(expression, context);
    }
    
    /**
     * Simple SessionOwner implementation for UUID-based session storage.
     */
    public static class UuidSessionOwner implements SessionOwner {
        /**
         * Identifies a player by UUID alone, so a stored session can be looked up without a live
         * Player object.
         */
        private final UUID uuid;
        
        public UuidSessionOwner(UUID uuid) {
            this.uuid = uuid;
        }
        
        @Override
        public SessionKey getSessionKey() {
            // A new key is built on each call. Name and unique id both come from the UUID, since
            // no player name is known here.
            return new SessionKey() {
                @Override
                public String getName() {
                    return uuid.toString();
                }
                
                @Override
                public UUID getUniqueId() {
                    return uuid;
                }
                
                @Override
                public boolean isActive() {
                    return false; // Session key represents stored state, not active state
                }
                
                @Override
                public boolean isPersistent() {
                    return true; // UUID-based sessions are persistent
                }
            };
        }
        
        @Override
        public String[] getGroups() {
            return new String[0];
        }
        
        @Override
        public void checkPermission(String permission) throws AuthorizationException {
            // No permission check for internal session retrieval
        }
        
        @Override
        public boolean hasPermission(String permission) {
            return false;
        }
        
        @Override
        public void setPermission(String permission, boolean value) {
            // Not implemented
        }
    }
}
