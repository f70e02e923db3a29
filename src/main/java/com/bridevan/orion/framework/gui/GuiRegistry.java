/*
 * Copies every WidgetProvider contributed through the Guice multibinding into a copy-on-write list
 * at construction time. Callers can then iterate the list while it is being modified.
 */
package com.bridevan.orion.framework.gui;

import com.bridevan.orion.brush.presentation.gui.api.WidgetProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry for widget providers injected through Guice multibinding.
 */
@Singleton
public class GuiRegistry {

  private final List<WidgetProvider> widgetProviders = new CopyOnWriteArrayList<>();

  @Inject
  public GuiRegistry(Set<WidgetProvider> injectedWidgets) {
    this.widgetProviders.addAll(injectedWidgets);
  }

  /**
   * Return all registered widget providers.
   */
  public List<WidgetProvider> getWidgetProviders() {
    // Returns the backing list itself rather than a copy, so anything a caller adds or removes is
    // seen by every other user.
    return widgetProviders;
  }
}
