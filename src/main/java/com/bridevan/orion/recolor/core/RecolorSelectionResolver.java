package com.bridevan.orion.recolor.core;

import com.bridevan.orion.framework.integration.worldedit.WorldEditSessionResolver;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Resolves the player's active WorldEdit selection into a safe, encapsulated RecolorSelection value.
 */
@Singleton
public class RecolorSelectionResolver {

  private final WorldEditSessionResolver sessionResolver;

  @Inject
  public RecolorSelectionResolver(WorldEditSessionResolver sessionResolver) {
    this.sessionResolver = sessionResolver;
  }

  /**
   * Resolves the player's complete region selection from WorldEdit session.
   *
   * @param player The Bukkit player to resolve the session for.
   * @return An Optional containing the RecolorSelection if a complete volume/region is selected, or empty otherwise.
   */
  public Optional<RecolorSelection> resolve(Player player) {
    // The result is empty if no session context is found for the player or the selection is not
    // complete.
    return this.sessionResolver.resolve(player)
        .flatMap(ctx -> extractSelection(ctx.session()));
  }

  // ── Internal ──────────────────────────────────────────────────────────────

  private Optional<RecolorSelection> extractSelection(LocalSession localSession) {
    World world = localSession.getSelectionWorld();
    // No selection world means nothing is selected. It is checked first because getSelection needs
    // a world.
    if (world == null) return Optional.empty();

    try {
      Region region = localSession.getSelection(world);
      return Optional.of(new RecolorSelection(world, region));
    } catch (IncompleteRegionException e) {
      return Optional.empty();
    }
  }
}
