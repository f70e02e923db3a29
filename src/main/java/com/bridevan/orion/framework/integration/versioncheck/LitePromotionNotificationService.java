/*
 * Login notice, shown only on the LITE edition to players with the admin notice permission,
 * advertising the promotion carried in the cached version manifest. shouldNotify gates on edition,
 * permission, snooze, a per-player cooldown and the promotion's enabled flag; render turns the
 * headline template into text followed by an optional link and a "do not show" button; onShown
 * records the cooldown. Cooldown and snooze state live in the services it shares with the edition
 * update notice.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.data.OrionEdition;
import com.bridevan.orion.framework.integration.versioncheck.data.PromotionInfo;
import com.bridevan.orion.framework.integration.versioncheck.data.VersionManifest;
import com.bridevan.orion.framework.notification.LoginNotification;
import com.bridevan.orion.framework.notification.NotificationButtons;
import com.bridevan.orion.framework.notification.NotificationPriority;
import com.bridevan.orion.framework.notification.NotificationTextFormatter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

@Singleton
public class LitePromotionNotificationService implements LoginNotification {

    private static final String COOLDOWN_PREFIX = "lite_promo:";

    private final OrionEdition edition;
    private final UpdateCheckService updateCheckService;
    private final UpdateNotificationCooldownService cooldownService;
    private final UpdateNotificationSnoozeService snoozeService;

    @Inject
    public LitePromotionNotificationService(
            OrionEdition edition,
            UpdateCheckService updateCheckService,
            UpdateNotificationCooldownService cooldownService,
            UpdateNotificationSnoozeService snoozeService) {
        this.edition = edition;
        this.updateCheckService = updateCheckService;
        this.cooldownService = cooldownService;
        this.snoozeService = snoozeService;
    }

    @Override
    public boolean shouldNotify(Player player) {
        // Edition and permission are checked before any stored state is read; the manifest is read
        // last.
        if (edition != OrionEdition.LITE) {
            return false;
        }
        if (!player.hasPermission("1b1v.admin.notice")) {
            return false;
        }
        if (snoozeService.isSnoozed(player.getUniqueId())) {
            return false;
        }
        if (!cooldownService.shouldShow(cooldownKey(player))) {
            return false;
        }
        PromotionInfo promotion = getPromotionInfo();
        return promotion != null && promotion.isEnabled();
    }

    @Override
    public Component render(Player player) {
        // Expects shouldNotify to have just returned true: the promotion is dereferenced without a
        // null check.
        PromotionInfo promotion = getPromotionInfo();
        String template = NotificationTextFormatter.orDefault(promotion.getHeadline(),
                "Try <light_purple>1b1v</light_purple> — unlock the full toolkit!");
        return MiniMessage.miniMessage().deserialize(template)
                .append(Component.text("  "))
                .append(buildButtons(promotion));
    }

    @Override
    public void onShown(Player player) {
        // The key has no version part, so once shown, the promotion waits out the full cooldown
        // per player and is never pruned here.
        cooldownService.markShown(cooldownKey(player));
    }

    @Override
    public int getPriority() {
        return NotificationPriority.LITE_PROMOTION.value();
    }

    private Component buildButtons(PromotionInfo promotion) {
        Component skip = NotificationButtons.commandButton(
                "[ Do not show ]", "/1b1v notice", "Click to silence update notices");

        String buttonLabel = NotificationTextFormatter.orDefault(promotion.getButtonLabel(), "Learn More");
        // Without a non-blank URL only the skip button is shown; the label falls back to "Learn
        // More".
        if (promotion.getUrl() != null && !promotion.getUrl().isBlank()) {
            Component link = NotificationButtons.linkButton(
                    "[ " + buttonLabel + " ]", promotion.getUrl(), "Click to open: " + promotion.getUrl());
            return link.append(Component.text("  ")).append(skip);
        }
        return skip;
    }

    private PromotionInfo getPromotionInfo() {
        VersionManifest manifest = updateCheckService.getCachedManifest();
        return manifest == null ? null : manifest.getPromotion();
    }

    /**
     * Example key: "lite_promo:<uuid>". clearForPlayer in the cooldown service matches it because
     * it contains the UUID.
     */
    private String cooldownKey(Player player) {
        return COOLDOWN_PREFIX + player.getUniqueId();
    }
}
