// Stand-in for Bukkit's (Simple)PluginManager: loads plugin jars from their plugin.yml, each in its
// own class loader that also sees the plugins it depends on; enables them in dependency order;
// registers @EventHandler methods and calls events on the calling thread.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, JavaPlugin> byName = new LinkedHashMap<>();

    /** A plugin jar's class loader: its own jar first after the server's, then its dependencies'. */
    static final class PluginClassLoader extends URLClassLoader {
        private final List<PluginClassLoader> dependencies = new ArrayList<>();

        PluginClassLoader(File jar, ClassLoader parent) throws IOException {
            super(new URL[]{jar.toURI().toURL()}, parent);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader dep : dependencies) {
                    try {
                        return dep.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // next dependency
                    }
                }
                throw e;
            }
        }
    }

    /** Loads every jar (dependencies before dependents) and calls onLoad; enabling is separate. */
    public List<Plugin> loadPlugins(List<File> jars, File pluginsFolder) throws Exception {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, File> files = new LinkedHashMap<>();
        for (File jar : jars) {
            try (JarFile jf = new JarFile(jar); InputStream in = jf.getInputStream(jf.getEntry("plugin.yml"))) {
                PluginDescriptionFile d = new PluginDescriptionFile(in);
                // A later jar with the same plugin name replaces the earlier one without a word,
                // where Bukkit logs the ambiguous name.
                descriptions.put(d.getName(), d);
                files.put(d.getName(), jar);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        while (!descriptions.isEmpty()) {
            String next = descriptions.keySet().stream()
                    .filter(n -> descriptions.get(n).getDepend().stream().allMatch(byName::containsKey)
                            && descriptions.get(n).getSoftDepend().stream().noneMatch(descriptions::containsKey))
                    .findFirst().orElse(null);
            // Once nothing is loadable, every remaining plugin stays unloaded, unlike Bukkit,
            // which still loads a plugin whose only unmet needs are soft dependencies and reports
            // each missing hard dependency.
            if (next == null) {
                Bukkit.getLogger().severe("Unresolvable dependencies: " + descriptions.keySet());
                break;
            }
            PluginDescriptionFile d = descriptions.remove(next);
            loaded.add(load(d, files.get(next), pluginsFolder));
        }
        return loaded;
    }

    private JavaPlugin load(PluginDescriptionFile d, File jar, File pluginsFolder) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jar, Bukkit.class.getClassLoader());
        List<String> deps = new ArrayList<>(d.getDepend());
        deps.addAll(d.getSoftDepend());
        for (String dep : deps) {
            JavaPlugin p = byName.get(dep);
            if (p != null) loader.dependencies.add((PluginClassLoader) p.getClass().getClassLoader());
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(d, new File(pluginsFolder, d.getName()), jar);
        plugins.add(plugin);
        byName.put(d.getName(), plugin);
        for (String alias : d.getProvides()) byName.putIfAbsent(alias, plugin);
        d.getCommands().forEach((name, props) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            cmd.setExecutor(plugin);
            if (props != null && props.get("aliases") instanceof List<?> aliases) {
                cmd.setAliases(aliases.stream().map(String::valueOf).toList());
            }
            if (props != null && props.get("permission") != null) cmd.setPermission(String.valueOf(props.get("permission")));
            Bukkit.getCommandMap().register(d.getName(), cmd);
        });
        d.getPermissions().forEach((node, props) -> Bukkit.getServer().declarePermission(node,
                props == null ? null : props.get("default")));
        plugin.onLoad();
        return plugin;
    }

    public Plugin getPlugin(String name) { return byName.get(name); }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
            return;
        }
        if (plugin.isEnabled()) callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        // No PluginDisableEvent is called, unlike Bukkit, which calls it before onDisable; only
        // the plugin's tasks and event handlers are dropped here.
        Bukkit.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /** Disables every plugin, dependents first. */
    public void disablePlugins() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        java.util.Collections.reverse(reversed);
        reversed.forEach(this::disablePlugin);
    }

    /** Registers each one-parameter method marked @EventHandler, under its event's handler list. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Listeners of a plugin that is not enabled are registered anyway, unlike Bukkit, which
        // throws IllegalPluginAccessException.
        for (Method m : allMethods(listener.getClass())) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            handlerList(type).register(new HandlerList.RegisteredListener(listener, plugin, h.priority(), h.ignoreCancelled(), event -> {
                if (!type.isInstance(event)) return;
                try {
                    m.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                            + plugin.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    private static List<Method> allMethods(Class<?> type) {
        List<Method> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) out.addAll(List.of(c.getDeclaredMethods()));
        return out;
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList on " + type.getName());
    }

    public void callEvent(Event event) {
        // Any event runs on the caller's thread, unlike Bukkit, which throws IllegalStateException
        // for a synchronous event fired off the main thread or an asynchronous one fired on it.
        for (HandlerList.RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (!r.plugin().isEnabled()) continue;
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            r.executor().accept(event);
        }
    }
}
