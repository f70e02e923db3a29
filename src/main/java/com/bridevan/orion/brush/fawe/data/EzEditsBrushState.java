/*
 * A FaweBrushState variant with no fields of its own, reporting the FAWE brush type and the common
 * settings title as its parent does.
 */
package com.bridevan.orion.brush.fawe.data;

import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.bridevan.orion.brush.data.presentation.TitledBrush;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

@Getter
@Setter
@NoArgsConstructor
public class EzEditsBrushState extends FaweBrushState implements TitledBrush {

    /**
     * No brush name is passed, so faweBrushName keeps "unknown" and getGuiIdentifier returns
     * "FAWE".
     */
    public EzEditsBrushState(Material tool, String label, String[] args) {
        super(tool, label, args);
    }

    @Override
    public OrionBrushType getBrushType() {
        return OrionBrushType.FAWE;
    }

    @Override
    public String getMenuTitle(ConfigurationGuiStore configStore) {
        return configStore.getCommon().tabs().getTitleSettings();
    }
}
