/*
 * Holds one viewer's state in the brush selector: the frozen key order, the filter (personal by
 * default), the list page, the selected brush key and whether formulas are shown expanded. The
 * snapshot list is returned and stored by reference, so the presenter's drag swaps change it in
 * place.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import java.util.List;

public class BrushSelectorSession {

    public enum BrushFilter { PERSONAL, PRESETS }
    private List<String> selectorSnapshot = null;
    private BrushFilter brushFilter = BrushFilter.PERSONAL;
    private int brushListPage = 0;
    private String selectedBrushKey = null;
    private boolean formulaExpanded = false;

    public List<String> getSelectorSnapshot() { return selectorSnapshot; }

    public void setSelectorSnapshot(List<String> selectorSnapshot) {
        this.selectorSnapshot = selectorSnapshot;
    }

    /**
     * Clearing the snapshot makes the next getSortedBrushes sort afresh from order indices and
     * priorities.
     */
    public void clearSelectorSnapshot() { this.selectorSnapshot = null; }

    public boolean hasSelectorSnapshot() {
        // An empty snapshot counts as absent, so it is rebuilt on the next sort.
        return selectorSnapshot != null && !selectorSnapshot.isEmpty();
    }

    public BrushFilter getBrushFilter() { return brushFilter; }

    public void setBrushFilter(BrushFilter brushFilter) {
        this.brushFilter = brushFilter;
    }

    public int getBrushListPage() { return brushListPage; }

    public void setBrushListPage(int brushListPage) {
        this.brushListPage = brushListPage;
    }

    public String getSelectedBrushKey() { return selectedBrushKey; }

    public void setSelectedBrushKey(String selectedBrushKey) {
        this.selectedBrushKey = selectedBrushKey;
    }

    public void clearSelectedBrushKey() { this.selectedBrushKey = null; }

    public boolean isFormulaExpanded() { return formulaExpanded; }

    public void setFormulaExpanded(boolean formulaExpanded) {
        this.formulaExpanded = formulaExpanded;
    }
}
