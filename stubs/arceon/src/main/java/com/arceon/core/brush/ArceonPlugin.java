// Stand-in for the Arceon plug-in's main class: it only makes the brush classes of this jar
// reachable to other plug-ins.
package com.arceon.core.brush;

import org.bukkit.plugin.java.JavaPlugin;

public class ArceonPlugin extends JavaPlugin {
}
