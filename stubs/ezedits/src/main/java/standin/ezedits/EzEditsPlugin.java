// Stand-in for the EzEdits plug-in: "/ezbrush <sphere|cylinder> <pattern> [size]" binds a FAWE
// brush to the held item, so that the brush commands of another plug-in can be tried.
package standin.ezedits;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitPlayer;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.CylinderBrush;
import com.sk89q.worldedit.command.tool.brush.SphereBrush;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EzEditsPlugin extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player) || args.length < 2) return false;
        BukkitPlayer actor = BukkitAdapter.adapt(player);
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(actor);
            ParserContext context = new ParserContext();
            context.setActor(actor);
            context.setWorld(actor.getWorld());
            context.setSession(session);
            Pattern pattern = WorldEdit.getInstance().getPatternFactory().parseFromInput(args[1], context);
            BrushTool tool = session.getBrushTool(actor);
            tool.setBrush(args[0].startsWith("cyl") ? new CylinderBrush(1) : new SphereBrush(), "ezedits.brush");
            tool.setFill(pattern);
            tool.setSize(args.length > 2 ? Double.parseDouble(args[2]) : 3);
            player.sendMessage("[EzEdits] " + args[0] + " brush bound.");
        } catch (RuntimeException e) {
            player.sendMessage("[EzEdits] " + e.getMessage());
        }
        return true;
    }
}
