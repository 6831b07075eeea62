/*
 * Passes a vertical pixel offset to a view, which JunkCleanExpandableGroupView uses to shrink its
 * touch area.
 */
package com.lorvaria.wifi.junkclean.view;

public interface ExpandableGroupOffsetListener {
    void setViewOffsetY(int offset);

}
