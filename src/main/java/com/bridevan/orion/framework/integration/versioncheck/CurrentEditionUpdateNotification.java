/*
 * Login notice telling players with the admin notice permission that their edition is outdated or
 * critically outdated, based on the manifest cached by UpdateCheckService. shouldNotify applies
 * the permission, snooze, status and cooldown gates; render builds a MiniMessage headline plus
 * update and "do not show" buttons; onShown records the cooldown. Each of these steps re-reads the
 * cached manifest, and the edition entry used is the lite or full one that matches the running
 * edition. Cooldown keys embed the announced version, so a new release is announced again without
 * waiting out an older key.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.data.OrionEdition;
import com.bridevan.orion.framework.integration.versioncheck.data.EditionManifest;
import com.bridevan.orion.framework.integration.versioncheck.data.VersionManifest;
import com.bridevan.orion.framework.notification.LoginNotification;
import com.bridevan.orion.framework.notification.NotificationButtons;
import com.bridevan.orion.framework.notification.NotificationPriority;
import com.bridevan.orion.framework.notification.NotificationTextFormatter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class CurrentEditionUpdateNotification implements LoginNotification {

    private static final String COOLDOWN_PREFIX = "edition_update:";

    private final JavaPlugin plugin;
    private final OrionEdition edition;
    private final UpdateCheckService updateCheckService;
    private final UpdateNotificationCooldownService cooldownService;
    private final UpdateNotificationSnoozeService snoozeService;

    @Inject
    public CurrentEditionUpdateNotification(
            JavaPlugin plugin,
            OrionEdition edition,
            UpdateCheckService updateCheckService,
            UpdateNotificationCooldownService cooldownService,
            UpdateNotificationSnoozeService snoozeService) {
        this.plugin = plugin;
        this.edition = edition;
        this.updateCheckService = updateCheckService;
        this.cooldownService = cooldownService;
        this.snoozeService = snoozeService;
    }

    @Override
    public boolean shouldNotify(Player player) {
        // Cheap checks run first: permission, then snooze, then status. The cooldown comes last
        // because its key depends on the resolved status.
        if (!player.hasPermission("1b1v.admin.notice")) {
            return false;
        }
        if (snoozeService.isSnoozed(player.getUniqueId())) {
            return false;
        }
        UpdateStatus status = resolveStatus();
        if (status == UpdateStatus.UP_TO_DATE) {
            return false;
        }
        // Example: an outdated install whose manifest announces 1.2.0 checks key
        // "edition_update:<uuid>:1.2.0".
        return cooldownService.shouldShow(cooldownKey(player, status));
    }

    @Override
    public Component render(Player player) {
        EditionManifest manifest = getEditionManifest();
        UpdateStatus status = resolveStatus();
        // The status is derived again here rather than taken from shouldNotify, so an empty
        // component comes back if the manifest disappeared or now counts as current.
        if (manifest == null || status == UpdateStatus.UP_TO_DATE) {
            return Component.empty();
        }

        String currentVersion = plugin.getDescription().getVersion();
        Component body = renderBody(manifest, status, currentVersion);
        return body.append(Component.text("  ")).append(buildButtons());
    }

    private Component renderBody(EditionManifest manifest, UpdateStatus status, String currentVersion) {
        if (status == UpdateStatus.CRITICALLY_OUTDATED) {
            return renderCriticalBody(manifest, currentVersion);
        }
        return renderOutdatedBody(manifest, currentVersion);
    }

    private Component renderCriticalBody(EditionManifest manifest, String currentVersion) {
        // A manifest headline overrides the built-in text. Templates may use <reason>, <current>
        // and <min>. The reason is inserted as plain text, so tags inside it are not parsed.
        String template = NotificationTextFormatter.orDefault(manifest.getCriticalHeadline(),
                "<red><bold>Critical issue in your version: <reason>. Update immediately.</bold></red>");
        return MiniMessage.miniMessage().deserialize(
                template,
                Placeholder.component("reason", Component.text(manifest.getCriticalReason())),
                Placeholder.component("current", Component.text(currentVersion, NamedTextColor.YELLOW)),
                Placeholder.component("min", Component.text(manifest.getMinSupportedVersion(), NamedTextColor.GREEN)));
    }

    private Component renderOutdatedBody(EditionManifest manifest, String currentVersion) {
        // The outdated headline supports the <current> and <latest> placeholders.
        String template = NotificationTextFormatter.orDefault(manifest.getUpdateHeadline(),
                "1b1v update available: <current> → <latest>");
        return MiniMessage.miniMessage().deserialize(
                template,
                Placeholder.component("current", Component.text(currentVersion, NamedTextColor.YELLOW)),
                Placeholder.component("latest", Component.text(manifest.getLatestVersion(), NamedTextColor.GREEN)));
    }

    private enum UpdateStatus {
        UP_TO_DATE,
        OUTDATED,
        CRITICALLY_OUTDATED
    }

    /**
     * Critical takes precedence over outdated. A missing manifest counts as up to date, which
     * makes shouldNotify return false and render return an empty component.
     */
    private UpdateStatus resolveStatus() {
        EditionManifest manifest = getEditionManifest();
        if (manifest == null) {
            return UpdateStatus.UP_TO_DATE;
        }
        String currentVersion = plugin.getDescription().getVersion();
        if (isCriticallyOutdated(manifest, currentVersion)) {
            return UpdateStatus.CRITICALLY_OUTDATED;
        }
        if (isOutdated(manifest, currentVersion)) {
            return UpdateStatus.OUTDATED;
        }
        return UpdateStatus.UP_TO_DATE;
    }

    private boolean isCriticallyOutdated(EditionManifest manifest, String currentVersion) {
        boolean hasMinimum = manifest.getMinSupportedVersion() != null;
        // Critical needs both a minimum version and a non-blank reason; a manifest with only a
        // minimum falls through to the plain outdated check.
        boolean hasReason = manifest.getCriticalReason() != null && !manifest.getCriticalReason().isBlank();
        return hasMinimum && hasReason
                && SemanticVersionComparator.isBelowMinimum(currentVersion, manifest.getMinSupportedVersion());
    }

    private boolean isOutdated(EditionManifest manifest, String currentVersion) {
        return manifest.getLatestVersion() != null
                && SemanticVersionComparator.isNewer(currentVersion, manifest.getLatestVersion());
    }

    private String cooldownKey(Player player, UpdateStatus status) {
        EditionManifest manifest = getEditionManifest();
        String versionMarker = resolveVersionMarker(manifest, status);
        return COOLDOWN_PREFIX + player.getUniqueId() + ":" + versionMarker;
    }

    /**
     * For critical status the marker is minimum plus reason, e.g. "1.0.0|data loss", so changing
     * either one produces a fresh key. Otherwise the marker is the latest version.
     */
    private String resolveVersionMarker(EditionManifest manifest, UpdateStatus status) {
        if (status == UpdateStatus.CRITICALLY_OUTDATED) {
            return manifest.getMinSupportedVersion() + "|" + manifest.getCriticalReason();
        }
        return manifest.getLatestVersion();
    }

    @Override
    public void onShown(Player player) {
        String key = cooldownKey(player, resolveStatus());
        // Every key for this player shares the prefix, so recording the current key also drops
        // keys left over from earlier versions or statuses.
        String prunePrefix = COOLDOWN_PREFIX + player.getUniqueId() + ":";
        cooldownService.markShownAndPruneStale(key, prunePrefix);
    }

    @Override
    public int getPriority() {
        return NotificationPriority.EDITION_UPDATE.value();
    }

    private Component buildButtons() {
        VersionManifest manifest = updateCheckService.getCachedManifest();
        if (manifest == null) {
            return buildSkipButton();
        }

        String currentVersion = plugin.getDescription().getVersion();
        // Buttons are offered for both editions, not only the running one; the running edition's
        // button gets the highlighted style.
        Component liteButton = buildEditionButton(
                manifest.getLite(), "Lite", edition == OrionEdition.LITE, currentVersion);
        Component proButton = buildEditionButton(
                manifest.getFull(), "Pro", edition == OrionEdition.FULL, currentVersion);

        Component buttons = Component.empty();
        // An edition button is skipped when buildEditionButton returned exactly Component.empty().
        boolean hasLite = !liteButton.equals(Component.empty());
        boolean hasPro = !proButton.equals(Component.empty());

        if (hasLite) {
            buttons = buttons.append(liteButton);
        }
        if (hasPro) {
            if (hasLite) {
                buttons = buttons.append(Component.text("  "));
            }
            buttons = buttons.append(proButton);
        }
        // Two spaces separate the buttons; the skip button is always appended, even when no
        // edition button exists.
        if (hasLite || hasPro) {
            buttons = buttons.append(Component.text("  "));
        }
        return buttons.append(buildSkipButton());
    }

    private Component buildEditionButton(
            EditionManifest editionManifest, String name, boolean isCurrent, String currentVersion) {

        // A button appears only if the edition has a latest version, isNewer(current, latest)
        // holds and a non-blank update URL exists.
        if (editionManifest == null || editionManifest.getLatestVersion() == null ||
                !SemanticVersionComparator.isNewer(currentVersion, editionManifest.getLatestVersion())) {
            return Component.empty();
        }

        String url = resolveUrl(editionManifest);
        if (url == null) {
            return Component.empty();
        }

        String label = "[ Update " + name + " ]";
        if (isCurrent) {
            return Component.text(label, NamedTextColor.YELLOW)
                    .decorate(TextDecoration.BOLD)
                    .clickEvent(ClickEvent.openUrl(url))
                    .hoverEvent(HoverEvent.showText(
                            Component.text("Click to download " + name + " update", NamedTextColor.WHITE)));
        }

        return NotificationButtons.linkButton(label, url, "Click to download " + name + " update");
    }

    private String resolveUrl(EditionManifest editionManifest) {
        if (editionManifest.getUpdateUrl() != null && !editionManifest.getUpdateUrl().isBlank()) {
            return editionManifest.getUpdateUrl();
        }
        return null;
    }

    private Component buildSkipButton() {
        return NotificationButtons.commandButton(
                "[ Do not show ]", "/1b1v notice", "Click to silence update notices");
    }

    private EditionManifest getEditionManifest() {
        VersionManifest manifest = updateCheckService.getCachedManifest();
        if (manifest == null) {
            return null;
        }
        // Every edition other than LITE reads the full entry.
        return edition == OrionEdition.LITE ? manifest.getLite() : manifest.getFull();
    }
}
