/*
 * Turns clicks and value changes from the brush settings menu into updates on a BrushState. Each
 * handler first checks that the state implements the matching capability interface and returns
 * quietly if it does not, so one controller serves any brush type. Pattern, mask and source mask
 * share a comma-separated string path: a block held on the cursor is appended within an entry
 * limit, and a middle click opens the material list menu. Their setters push the new value to the
 * FAWE service unless the state needs recreation on desync. Each handler that changes the state
 * finishes by running the refresh callback.
 */
package com.bridevan.orion.brush.presentation.gui.settings;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Anchorable;
import com.bridevan.orion.brush.data.capabilities.AngleModeable;
import com.bridevan.orion.brush.data.capabilities.AxisScalable;
import com.bridevan.orion.brush.data.capabilities.AxisSizeable;
import com.bridevan.orion.brush.data.capabilities.Gravityable;
import com.bridevan.orion.brush.data.capabilities.Hollowable;
import com.bridevan.orion.brush.data.capabilities.IgnoreListable;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Rotatable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.capabilities.Scalable;
import com.bridevan.orion.brush.data.capabilities.Seedable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.Smearable;
import com.bridevan.orion.brush.data.capabilities.Smoothable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.brush.data.enums.BrushRotationMode;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.presentation.gui.settings.widgets.WidgetFilterExtras;
import com.bridevan.orion.brush.services.BrushRotationService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Universal controller using capabilities to handle player actions for any brush type.
 *
 * <p>This controller applies changes to both the internal state and the FAWE implementation,
 * then triggers a refresh callback for real-time UI feedback.
 */
public class UniversalBrushController {

  private final BrushState state;
  private final Player player;
  private final FaweIntegrationService faweService;
  private final GuiMaterialListMenu maskMenu;
  private final CommonGuiConfig commonGuiConfig;
  private final MessageManager messageManager;
  /**
   * Run after each applied change so the open menu is redrawn from the updated state.
   */
  private final Runnable refreshCallback;
  private final BrushRotationService brushRotationService;

  /**
   * Entry cap for the comma-separated pattern, mask and source mask strings.
   */
  private static final int LIMIT_STANDARD = 54;
  /**
   * Entry cap for the ignore material collection, used both for direct adds and in the filter
   * editor.
   */
  private static final int LIMIT_IGNORE = 24;

  public UniversalBrushController(
      BrushState state,
      Player player,
      FaweIntegrationService faweService,
      GuiMaterialListMenu maskMenu,
      CommonGuiConfig commonGuiConfig,
      MessageManager messageManager,
      Runnable refreshCallback,
      BrushRotationService brushRotationService) {
    this.state = state;
    this.player = player;
    this.faweService = faweService;
    this.maskMenu = maskMenu;
    this.commonGuiConfig = commonGuiConfig;
    this.messageManager = messageManager;
    this.refreshCallback = refreshCallback;
    this.brushRotationService = brushRotationService;
  }

  /**
   * Joins the brush GUI identifier and the editor name with section-sign colour codes, so
   * identifier "sphere" and editor "Mask" give "§9Brush §asphere §eMask".
   */
  private String buildBreadcrumbTitle(String editorName) {
    String brushName = state.getGuiIdentifier();
    return "§9Brush " + "§a" + brushName + " §e" + editorName;
  }

  // --- HELPERS for String-based lists ---

  private boolean isStringAtLimit(String current, int limit) {
    if (current == null || current.isEmpty()) {
      return false;
    }
    return current.split(",").length >= limit;
  }

  /**
   * Uses the cursor path when a block is held and the middle-click path otherwise, and the cursor
   * path returns early, so a click with a block in hand never opens the editor.
   */
  private void handleStringListAction(
      InventoryClickEvent event,
      String current,
      int limit,
      String editorTitle,
      Consumer<String> setter) {

    ItemStack cursor = event.getCursor();
    // Only non-air block materials are appended; a held non-block item falls through to the
    // middle-click check.
    if (cursor != null && cursor.getType() != Material.AIR && cursor.getType().isBlock()) {
      // The enum name is lowercased, so GRASS_BLOCK is stored as grass_block.
      String newMat = cursor.getType().name().toLowerCase();

      // If the name is already an entry in the string, nothing changes and no message is sent.
      if (current != null
          && Arrays.stream(current.split(",")).anyMatch(s -> s.trim().equals(newMat))) {
        return;
      }

      // Runs after the duplicate test, so a duplicate at the limit returns silently instead of
      // sending the limit message.
      if (isStringAtLimit(current, limit)) {
        messageManager.send(player, OrionMessage.GUI_LIMIT_REACHED);
        return;
      }

      // With current "stone" and a held DIRT block this gives "stone,dirt"; with null or empty
      // current it gives just "dirt".
      String finalStr = (current == null || current.isEmpty()) ? newMat : current + "," + newMat;
      setter.accept(finalStr);
      return;
    }

    // Passes no extra buttons, so the list menu shows only the entries; the setter receives the
    // edited string.
    if (event.getClick() == ClickType.MIDDLE) {
      String fullTitle = buildBreadcrumbTitle(editorTitle);
      // Pass String directly to the unified menu
      maskMenu.open(player, fullTitle, current, limit, null, setter, refreshCallback);
    }
  }

  // --- ACTIONS ---

  public void onPatternAction(InventoryClickEvent event) {
    if (!(state instanceof Patternable p)) {
      return;
    }
    handleStringListAction(
        event,
        p.getPattern(),
        LIMIT_STANDARD,
        commonGuiConfig.editors().getPattern(),
        this::setPattern);
    // Checked after the list handling on the same click, so a right click always ends with the
    // pattern reset to stone.
    if (event.isRightClick()) {
      setPattern("stone");
    }
  }

  /**
   * Stores the pattern on the state before any FAWE call, so a rejected pattern stays in the state
   * while the player gets the syntax error. Refresh runs whether the FAWE push happened or not.
   */
  private void setPattern(String pattern) {
    if (!(state instanceof Patternable p)) {
      return;
    }
    p.setPattern(pattern);
    if (!state.needsRecreationOnDesync()) {
      boolean success = faweService.setBrushPattern(player, state.getTool(), pattern);
      if (!success) {
        messageManager.sendMessage(player, "gui.error.invalid-syntax");
      }
    }
    refreshCallback.run();
  }

  public void onMaskAction(InventoryClickEvent event) {
    if (!(state instanceof Maskable m)) {
      return;
    }
    handleStringListAction(
        event, m.getMask(), LIMIT_STANDARD, commonGuiConfig.editors().getMask(), this::setMask);
    // Right click clears the mask by passing null through setMask, which also hands null to FAWE.
    if (event.isRightClick()) {
      setMask(null);
    }
  }

  /**
   * Same flow as setPattern: store first, push to FAWE only when no recreation is needed, report a
   * failed push, then refresh.
   */
  private void setMask(String mask) {
    if (!(state instanceof Maskable m)) {
      return;
    }
    m.setMask(mask);
    if (!state.needsRecreationOnDesync()) {
      boolean success = faweService.setBrushMask(player, state.getTool(), mask);
      if (!success) {
        messageManager.sendMessage(player, "gui.error.invalid-syntax");
      }
    }
    refreshCallback.run();
  }

  public void onSourceMaskAction(InventoryClickEvent event) {
    if (!(state instanceof SourceMaskable sm)) {
      return;
    }
    handleStringListAction(
        event,
        sm.getSourceMask(),
        LIMIT_STANDARD,
        commonGuiConfig.editors().getSourceMask(),
        this::setSourceMask);
    // Right click clears the source mask with null, the same way the mask is cleared.
    if (event.isRightClick()) {
      setSourceMask(null);
    }
  }

  /**
   * Same store, push and refresh flow as setMask, for the source mask.
   */
  private void setSourceMask(String sourceMask) {
    if (!(state instanceof SourceMaskable sm)) {
      return;
    }
    sm.setSourceMask(sourceMask);
    if (!state.needsRecreationOnDesync()) {
      boolean success = faweService.setSourceMask(player, state.getTool(), sourceMask);
      if (!success) {
        messageManager.sendMessage(player, "gui.error.invalid-syntax");
      }
    }
    refreshCallback.run();
  }

  /**
   * The state keeps the exact double, but FAWE gets it rounded with Math.round, so 4.4 becomes 4
   * and 4.5 becomes 5. Unlike the other FAWE pushes, this one runs even when the state needs
   * recreation on desync.
   */
  public void onSizeChange(double val) {
    if (!(state instanceof Sizeable s)) {
      return;
    }
    s.setSize(val);
    faweService.setBrushSize(player, state.getTool(), (int) Math.round(val));
    refreshCallback.run();
  }

  /**
   * Scale is only stored on the state; no FAWE call is made here.
   */
  public void onGlobalScaleChange(double val) {
    if (!(state instanceof Scalable s)) {
      return;
    }
    s.setScale(val);
    refreshCallback.run();
  }

  public void onRangeChange(int val) {
    if (!(state instanceof Rangeable r)) {
      return;
    }
    r.setRange(val);
    if (!state.needsRecreationOnDesync()) {
      // Skipped when the state needs recreation on desync, leaving the stored range to be applied
      // later.
      faweService.setBrushRange(player, state.getTool(), val);
    }
    refreshCallback.run();
  }

  public void onSmearChange(int val) {
    if (!(state instanceof Smearable s)) {
      return;
    }
    // Smear depth and smooth iterations are stored on the state only.
    s.setSmearDepth(val);
    refreshCallback.run();
  }

  public void onSmoothChange(int val) {
    if (!(state instanceof Smoothable s)) {
      return;
    }
    s.setSmoothIterations(val);
    refreshCallback.run();
  }

  public void onHollowToggle() {
    if (!(state instanceof Hollowable h)) {
      return;
    }
    // Each toggle reads the current flag and writes its inverse, so two clicks restore the
    // original value.
    h.setHollow(!h.isHollow());
    refreshCallback.run();
  }

  public void onSeedToggle() {
    if (!(state instanceof Seedable s)) {
      return;
    }
    s.setRandomSeed(!s.isRandomSeed());
    refreshCallback.run();
  }

  public void onGravityToggle() {
    if (!(state instanceof Gravityable g)) {
      return;
    }
    g.setGravity(!g.hasGravity());
    refreshCallback.run();
  }

  public void onAngleToggle() {
    if (!(state instanceof AngleModeable a)) {
      return;
    }
    a.setAngleMode(!a.isAngleMode());
    refreshCallback.run();
  }

  /**
   * Handles rotation mode cycling.
   *
   * <ul>
   *   <li>Left-click: Cycle to the next mode (wraps around).
   *   <li>Right-click: Cycle to the previous mode (decrement with wrap-around).
   * </ul>
   *
   * @param event The inventory click event.
   */
  public void onRotationModeAction(InventoryClickEvent event) {
    if (!(state instanceof RotationModeable rm)) {
      return;
    }
    // A null or empty mode set returns before cycling and without a refresh.
    Set<BrushRotationMode> available = rm.getAvailableRotationModes();
    if (available == null || available.isEmpty()) {
      return;
    }

    // A click that is neither left nor right changes nothing but still runs the refresh.
    if (event.isLeftClick()) {
      rm.cycleNextRotationMode();
    } else if (event.isRightClick()) {
      // Decrementing: Cycle forward (size - 1) times to get the previous item
      // without needing to access the ordered list directly.
      int stepsBack = available.size() - 1;
      // With three available modes stepsBack is 2, so two forward steps around a wrapping cycle
      // land on the mode just before the current one.
      for (int i = 0; i < stepsBack; i++) {
        rm.cycleNextRotationMode();
      }
    }

    refreshCallback.run();
  }

  public void onIgnoreAddMaterial(Material mat) {
    if (!(state instanceof IgnoreListable i)) {
      return;
    }
    var mats = i.getIgnoreMaterials();
    // The limit only blocks materials not yet present, so re-adding an existing material at the
    // limit still reaches the add.
    if (mats.size() >= LIMIT_IGNORE && !mats.contains(mat)) {
      messageManager.send(player, OrionMessage.GUI_LIMIT_REACHED);
      return;
    }
    // Adds directly to the collection the state returns, so the state changes in place.
    mats.add(mat);
    refreshCallback.run();
  }

  public void onIgnoreClear() {
    if (!(state instanceof IgnoreListable i)) {
      return;
    }
    // Leaves AIR as the only entry rather than an empty collection, the same fallback the filter
    // editor uses.
    i.getIgnoreMaterials().clear();
    i.getIgnoreMaterials().add(Material.AIR);
    refreshCallback.run();
  }

  public void onIgnoreOpenEditor() {
    // GUARD: Check for capability
    if (!(state instanceof IgnoreListable ignoreListable)) {
      return;
    }

    Map<Integer, GuiMenuButton> extras = new HashMap<>();

    // The whitelist toggle sits in slot 40 and is shown only when the target block is not in use;
    // the target block mask button is always in slot 41.
    if (!ignoreListable.isUseTargetBlock()) {
      // Both buttons get this method as their callback, so calling it rebuilds the extras from the
      // current state and the slot 40 button appears or disappears with isUseTargetBlock.
      extras.put(
          40, WidgetFilterExtras.createWhitelistToggleButton(ignoreListable, this::onIgnoreOpenEditor));
    }
    extras.put(
        41, WidgetFilterExtras.createTargetBlockMaskButton(ignoreListable, this::onIgnoreOpenEditor));

    String filterTitle = buildBreadcrumbTitle("Filter");

    // Pass Set<Material> directly
    maskMenu.open(
        player,
        filterTitle,
        ignoreListable.getIgnoreMaterials(),
        LIMIT_IGNORE,
        extras,
        (newSet) -> {
          // A null or empty result from the editor is replaced with a set holding only AIR.
          ignoreListable.setIgnoreMaterials(
              newSet == null || newSet.isEmpty() ? Set.of(Material.AIR) : newSet);
          refreshCallback.run();
        },
        refreshCallback);
  }
  /**
   * Handles anchor offset changes (Left/Right click increments).
   *
   * @param delta The value to add to the current anchor offset.
   */
  public void onAnchorOffsetChange(int delta) {
    if (!(state instanceof Anchorable a)) {
      return;
    }
    // Adds the delta with no clamping, so repeated negative deltas take the offset below zero.
    a.setAnchorOffset(a.getAnchorOffset() + delta);
    refreshCallback.run();
  }

  /**
   * Cycles the anchor mode to the next available option in the brush's supported list.
   */
  public void onAnchorModeSwitch() {
    if (!(state instanceof Anchorable a)) {
      return;
    }

    List<String> availableModes = a.getAvailableAnchorModes();
    if (availableModes == null || availableModes.isEmpty()) {
      return;
    }

    String current = a.getAnchorMode();
    // Handle null or unknown modes gracefully
    if (current == null) {
      current = "none";
    }

    // With modes [none, top, bottom] and current "bottom", index 2 becomes (2 + 1) % 3 = 0, giving
    // "none"; an unknown mode gives -1 and falls back to the first entry.
    int currentIndex = availableModes.indexOf(current);
    // If current not found (e.g. mismatch), reset to index 0. Otherwise, increment.
    int nextIndex = (currentIndex == -1) ? 0 : (currentIndex + 1) % availableModes.size();

    a.setAnchorMode(availableModes.get(nextIndex));
    refreshCallback.run();
  }

  public void onAxisScaleChange(String axis, double delta) {
    if (!(state instanceof AxisScalable a)) {
      return;
    }
    // The axis name and delta pass to the state unchanged; the state applies them.
    a.updateAxisScale(axis, delta);
    refreshCallback.run();
  }

  public void onAxisSizeChange(String axis, double delta) {
    if (!(state instanceof AxisSizeable a)) {
      return;
    }
    a.updateAxisSize(axis, delta);
    refreshCallback.run();
  }

  public void onAxisRotationChange(String action, int delta) {
    if (!(state instanceof Rotatable r)) {
      return;
    }

    // The rotation arithmetic is done by BrushRotationService, which gets the player, the
    // rotatable state, the action name and the delta.
    brushRotationService.applyBrushRotation(player, r, action, delta);

    refreshCallback.run();
  }
}
