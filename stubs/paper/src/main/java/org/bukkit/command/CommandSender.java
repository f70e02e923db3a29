// Stand-in for Bukkit's CommandSender (an Adventure Audience, as on Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Only these four methods exist; Bukkit's CommandSender also brings in the full Permissible API.
 */
public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
