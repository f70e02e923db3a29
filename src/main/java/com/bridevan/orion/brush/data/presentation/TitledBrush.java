/*
 * Contract for brushes that build their menu title from the given configuration GUI store.
 */
package com.bridevan.orion.brush.data.presentation;

import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

public interface TitledBrush {
    String getMenuTitle(ConfigurationGuiStore configStore);
}
