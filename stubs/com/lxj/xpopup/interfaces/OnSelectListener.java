/*
 * Part of the popup stand-in (see com.lxj.xpopup.XPopup): an item of a list popup was tapped.
 */
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
