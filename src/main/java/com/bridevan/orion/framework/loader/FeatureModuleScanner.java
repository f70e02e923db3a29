/*
 * Finds Guice modules by reading the plugin's own JAR file and builds one instance of each. scan
 * locates the JAR from the plugin class's code source and turns the dotted package into a path
 * prefix. It then walks every JAR entry, converts matching .class entries back to class names,
 * loads them through the plugin's class loader, keeps concrete Module types and constructs them
 * with their no-argument constructor. JAR and class failures are logged or skipped and only
 * shorten the returned list.
 */
package com.bridevan.orion.framework.loader;

import com.google.inject.Module;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Orion Framework: Classpath scanner.
 * Scans the compiled plugin JAR file to discover, load, and instantiate
 * all Guice modules residing in the target feature package.
 */
public final class FeatureModuleScanner {

    private FeatureModuleScanner() {
        // Prevent instantiation
    }

    /**
     * Scans the plugin jar file for module classes in the given package.
     *
     * @param plugin        The Bukkit plugin instance.
     * @param logger        The plugin's logger.
     * @param targetPackage The package to scan.
     * @return A list of instantiated com.google.inject.Module objects.
     */
    public static List<Module> scan(Plugin plugin, Logger logger, String targetPackage) {
        Optional<File> jarFileOpt = resolvePluginJar(plugin, logger);
        if (jarFileOpt.isEmpty()) {
            return List.of();
        }

        // The trailing slash stops com.a.featureX from matching com.a.feature, but subpackages
        // still match: com/a/feature/ also covers com/a/feature/sub/X.class.
        String packagePath = targetPackage.replace('.', '/') + "/";
        ClassLoader classLoader = plugin.getClass().getClassLoader();

        return scanJarForModules(jarFileOpt.get(), packagePath, classLoader, logger);
    }

    private static Optional<File> resolvePluginJar(Plugin plugin, Logger logger) {
        try {
            // The location is where the plugin class was read from; only a file: URL can be opened
            // as a local File below.
            URL location = plugin.getClass().getProtectionDomain().getCodeSource().getLocation();

            if (!"file".equalsIgnoreCase(location.getProtocol())) {
                logger.warning("[Scanner] Plugin code source is not a file protocol. Scanning aborted.");
                return Optional.empty();
            }

            // A directory, such as an unpacked classes folder, is rejected because JarFile needs
            // an archive.
            File jarFile = new File(location.toURI());
            if (!jarFile.exists() || !jarFile.isFile()) {
                logger.warning("[Scanner] Cannot locate plugin JAR file at: " + jarFile.getAbsolutePath());
                return Optional.empty();
            }

            return Optional.of(jarFile);
        } catch (Exception e) {
            // Covers a missing code source or a malformed URI; scan then returns an empty list.
            logger.log(Level.SEVERE, "[Scanner] Failed to resolve plugin JAR file location", e);
            return Optional.empty();
        }
    }

    private static List<Module> scanJarForModules(File jarFile, String packagePath, ClassLoader loader, Logger logger) {
        List<Module> modules = new ArrayList<>();

        try (JarFile file = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = file.entries();

            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (!isCandidateClass(entry, packagePath)) {
                    continue;
                }

                String fqcn = resolveFqcn(entry.getName());
                tryInstantiateModule(fqcn, loader, logger).ifPresent(modules::add);
            }
        } catch (Throwable t) {
            // Any Throwable here ends the walk but keeps the modules built so far, so the caller
            // may receive a partial list.
            logger.log(Level.SEVERE, "[Scanner] Error reading plugin JAR file: " + jarFile.getName(), t);
        }

        return modules;
    }

    private static boolean isCandidateClass(JarEntry entry, String packagePath) {
        if (entry.isDirectory()) {
            return false;
        }
        String name = entry.getName();
        // Nested classes such as Outer$Inner.class also pass and are loaded under that binary
        // name.
        return name.startsWith(packagePath) && name.endsWith(".class");
    }

    private static String resolveFqcn(String entryPath) {
        // Strips the six-character .class suffix and swaps slashes for dots, so
        // com/a/feature/FooModule.class becomes com.a.feature.FooModule.
        return entryPath.substring(0, entryPath.length() - 6).replace('/', '.');
    }

    private static Optional<Module> tryInstantiateModule(String fqcn, ClassLoader loader, Logger logger) {
        try {
            // Load class without executing its static initializer
            Class<?> clazz = Class.forName(fqcn, false, loader);
            // Static initializers only run if a class passes this check and is constructed, so
            // non-module classes in the package run no code here.
            if (!isInstantiableModule(clazz)) {
                return Optional.empty();
            }

            // getDeclaredConstructor also finds a non-public constructor; if newInstance then
            // fails on access, the Throwable branch logs it.
            Module module = clazz.asSubclass(Module.class).getDeclaredConstructor().newInstance();
            return Optional.of(module);
        } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException ignored) {
            // Skip classes that fail to link or lack a parameterless constructor
            return Optional.empty();
        } catch (Throwable t) {
            // Reached for constructor exceptions and static initializer failures, which are logged
            // but do not stop the scan.
            logger.log(Level.WARNING, "[Scanner] Failed to initialize module instance for: " + fqcn, t);
            return Optional.empty();
        }
    }

    private static boolean isInstantiableModule(Class<?> clazz) {
        if (!Module.class.isAssignableFrom(clazz)) {
            return false;
        }
        int modifiers = clazz.getModifiers();
        // Abstract classes and interfaces cannot be constructed, so they are dropped before
        // newInstance is tried.
        return !Modifier.isAbstract(modifiers) && !Modifier.isInterface(modifiers);
    }
}
