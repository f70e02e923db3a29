/*
 * Runs the liana command. process checks permission, resolves the WorldEdit session and reads the
 * selection points, then parses arguments against the player and world. It hands the generation
 * future and an air-masked edit session to CurveCommandUtils.executeGeneration. Exceptions thrown
 * along that synchronous path are reported to the player as REGION_GEN_ERROR. Tab completion
 * offers pattern suggestions for the first argument and fixed numeric suggestions for sag, stem
 * length and liana count.
 */
package com.bridevan.orion.curve.liana;

import com.bridevan.orion.curve.CurveArgsParser;
import com.bridevan.orion.curve.CurveCommandUtils;
import com.bridevan.orion.curve.data.LianaCommandArgs;
import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.CommandArgsSupport;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.integration.worldedit.WorldEditSessionResolver;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.BlockTypeMask;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the {@code //liana} command for vine generation.
 *
 * @see LianaGenerationService
 */
@Singleton
public class LianaCommand extends AbstractCommand {

    private static final List<String> COMMANDS = List.of("//liana", "/liana", "liana", "//lian", "/lian", "lian");
    private static final String PERMISSION = "1b1v.curve.liana";

    /**
     * The order sag, stem, count matches numericIndex 0, 1 and 2 in handleNumericTabComplete.
     */
    private static final List<String> SAG_SUGGESTIONS = List.of("10", "20", "40");
    private static final List<String> STEM_SUGGESTIONS = List.of("5", "10", "15");
    private static final List<String> COUNT_SUGGESTIONS = List.of("1", "2", "3");

    private final LianaGenerationService lianaService;
    private final MessageManager messageManager;
    private final CurveArgsParser curveArgsParser;
    private final Plugin plugin;
    private final TaskRunner taskRunner;
    private final WorldEditSessionResolver sessionResolver;

    @Inject
    public LianaCommand(
            FaweSuggestionProvider faweService,
            LianaGenerationService lianaService,
            MessageManager messageManager,
            CurveArgsParser curveArgsParser,
            Plugin plugin,
            TaskRunner taskRunner,
            WorldEditSessionResolver sessionResolver
    ) {
        super(faweService);
        this.lianaService = lianaService;
        this.messageManager = messageManager;
        this.curveArgsParser = curveArgsParser;
        this.plugin = plugin;
        this.taskRunner = taskRunner;
        this.sessionResolver = sessionResolver;
    }

    @Override
    @NotNull
    public String getPermission() {
        return PERMISSION;
    }

    @Override
    public boolean process(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // Every exit returns true; failures reach the player as messages rather than through the
        // return value.
        if (!hasAccess(player)) return true;

        try {
            Optional<WorldEditSessionResolver.WeSession> weSessionOpt = sessionResolver.resolve(player);
            // No message is sent from this method when the session cannot be resolved.
            if (weSessionOpt.isEmpty()) return true;

            WorldEditSessionResolver.WeSession weSession = weSessionOpt.get();
            com.sk89q.worldedit.entity.Player wePlayer = weSession.wePlayer();
            LocalSession localSession = weSession.session();

            Optional<List<Vector3>> pointsOpt = extractCurvePoints(player, wePlayer, localSession);
            if (pointsOpt.isEmpty()) return true;

            // Binding the actor and world lets pattern arguments resolve against this player's
            // world.
            ParserContext context = buildParserContext(wePlayer);
            LianaCommandArgs cmdArgs = curveArgsParser.parseLiana(args, context);

            dispatchLianaGeneration(player, wePlayer, localSession, pointsOpt.get(), cmdArgs);
        } catch (Exception e) {
            messageManager.send(player, OrionMessage.REGION_GEN_ERROR, e.getMessage());
        }
        return true;
    }

    private boolean hasAccess(Player player) {
        if (!player.hasPermission(PERMISSION)) {
            messageManager.send(player, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }

    private Optional<List<Vector3>> extractCurvePoints(
            Player player,
            com.sk89q.worldedit.entity.Player wePlayer,
            LocalSession localSession
    ) {
        List<Vector3> points = CurveCommandUtils.extractPoints(wePlayer, localSession);
        if (points == null) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return Optional.empty();
        }
        return Optional.of(points);
    }

    private ParserContext buildParserContext(com.sk89q.worldedit.entity.Player wePlayer) {
        ParserContext context = new ParserContext();
        context.setActor(wePlayer);
        context.setWorld(wePlayer.getWorld());
        return context;
    }

    private void dispatchLianaGeneration(
            Player player,
            com.sk89q.worldedit.entity.Player wePlayer,
            LocalSession localSession,
            List<Vector3> points,
            LianaCommandArgs cmdArgs
    ) {
        // The same edit session goes both to generateLiana and to executeGeneration, so blocks
        // placed by the service belong to the session that is later handled.
        EditSession editSession = createAirMaskedSession(wePlayer, localSession);

        CurveCommandUtils.executeGeneration(
                this.plugin,
                this.taskRunner,
                this.lianaService.generateLiana(player, points, cmdArgs, editSession),
                localSession,
                editSession
        );
    }

    private EditSession createAirMaskedSession(com.sk89q.worldedit.entity.Player wePlayer, LocalSession localSession) {
        EditSession editSession = localSession.createEditSession(wePlayer);
        // With the mask, setBlock only succeeds where the block is currently air, so vines never
        // replace existing blocks.
        editSession.setMask(new BlockTypeMask(editSession, new BlockType[]{BlockTypes.AIR}));
        return editSession;
    }

    @Override
    @NotNull
    public List<String> onTabComplete(
            @NotNull Player player,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // Without permission, nothing is suggested.
        if (!player.hasPermission(PERMISSION)) return List.of();

        int actualIndex = args.length - 1;
        // The last array entry is the argument being typed. A numeric first argument counts as sag
        // only once a second argument exists, so a lone first argument always gets pattern
        // suggestions. Example: "stone 20 " gives args ["stone", "20", ""], actualIndex 2 and
        // numericIndex 1, so stem suggestions are shown; "20 5" gives numericIndex 1 as well.
        boolean skippedPattern = args.length > 1 && curveArgsParser.isNumeric(args[0]);

        if (!skippedPattern && actualIndex == 0) {
            // Borrows FAWE's completions for /set, whose first argument is also a pattern.
            return CommandArgsSupport.filterSuggestions(delegateToFawe(player, args, "/set"), args[0]);
        }

        int numericIndex = skippedPattern ? actualIndex : actualIndex - 1;
        return handleNumericTabComplete(args[actualIndex], numericIndex);
    }

    private List<String> handleNumericTabComplete(String currentArg, int numericIndex) {
        return switch (numericIndex) {
            case 0 -> CommandArgsSupport.filterSuggestions(SAG_SUGGESTIONS, currentArg);
            case 1 -> CommandArgsSupport.filterSuggestions(STEM_SUGGESTIONS, currentArg);
            case 2 -> CommandArgsSupport.filterSuggestions(COUNT_SUGGESTIONS, currentArg);
            // Nothing is suggested past the third numeric argument.
            default -> List.of();
        };
    }

    @Override
    @NotNull
    public Collection<String> getCommands() {
        return COMMANDS;
    }
}
