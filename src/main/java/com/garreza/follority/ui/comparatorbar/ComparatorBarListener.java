package com.garreza.follority.ui.comparatorbar;

/**
 * Told when a drag moves either thumb of a ComparatorBar to another tick.
 */
public interface ComparatorBarListener {
    void onValuesChanged(ComparatorBar bar, int left, int right);
}
