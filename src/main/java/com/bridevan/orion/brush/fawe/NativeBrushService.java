/*
 * Equips a native FAWE brush or tool for a player from a raw command string, without dispatching
 * it as a chat command. ExternalCommandParser parses the string, and only CREATION commands go
 * further. The alias is looked up in FaweBrushRegistry, tool processors first and brush processors
 * second. Brush processors are handed a BrushTool acquired from FaweSessionGateway. Each failure
 * path, including exceptions thrown during processing, yields false.
 */
package com.bridevan.orion.brush.fawe;

import com.bridevan.orion.brush.fawe.builtins.BrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.bridevan.orion.brush.fawe.gateway.FaweSessionGateway;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.util.auth.AuthorizationException;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Singleton
public class NativeBrushService {
    private final FaweBrushRegistry aliasManager;
    private final ExternalCommandParser commandParser;
    private final FaweSessionGateway sessionGateway;

    @Inject
    public NativeBrushService(FaweBrushRegistry aliasManager, ExternalCommandParser commandParser, FaweSessionGateway sessionGateway) {
        this.aliasManager = aliasManager;
        this.commandParser = commandParser;
        this.sessionGateway = sessionGateway;
    }

    public boolean equipNativeBrush(Player player, String rawCommand) {
        if (rawCommand == null || rawCommand.trim().isEmpty()) {
            return false;
        }

        ParsedCommand cmd = commandParser.parse(rawCommand);

        // Modification and clear commands stop here, so a command such as "/mask stone" returns
        // false.
        if (cmd == null || cmd.type() != ParsedCommand.CommandType.CREATION) {
            return false;
        }

        return executeCommandSafely(player, cmd);
    }

    private boolean executeCommandSafely(Player player, ParsedCommand cmd) {
        String aliasName = cmd.alias();

        try {
            com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(player);
            return dispatchProcessor(wePlayer, aliasName, cmd.args());

        } catch (AuthorizationException e) {
            return false;
        } catch (LinkageError e) {
            Bukkit.getLogger().log(Level.SEVERE, "[1b1v] FAWE API mismatch in processor for: " + aliasName, e);
            return false;
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.WARNING, "[1b1v] Failed to process native command: " + aliasName, e);
            return false;
        }
    }

    private boolean dispatchProcessor(com.sk89q.worldedit.entity.Player wePlayer, String aliasName, String[] args) {
        // Tool processors take precedence, so an alias registered both as a tool and as a brush is
        // handled as a tool.
        ToolProcessor toolProcessor = aliasManager.getToolProcessor(aliasName);
        if (toolProcessor != null) {
            return toolProcessor.process(wePlayer, args);
        }

        BrushProcessor brushProcessor = aliasManager.getBrushProcessor(aliasName);
        if (brushProcessor != null) {
            return executeBrushProcessor(brushProcessor, wePlayer, args);
        }

        // An alias with no registered processor yields false.
        return false;
    }

    private boolean executeBrushProcessor(BrushProcessor processor, com.sk89q.worldedit.entity.Player wePlayer, String[] args) {
        BrushTool tool = resolveBrushTool(wePlayer);
        // If the gateway supplies no brush tool, the brush processor is never run.
        if (tool == null) {
            return false;
        }
        return processor.process(wePlayer, tool, args);
    }

    private BrushTool resolveBrushTool(com.sk89q.worldedit.entity.Player wePlayer) {
        return sessionGateway.acquirePureBrushTool(wePlayer);
    }
}
