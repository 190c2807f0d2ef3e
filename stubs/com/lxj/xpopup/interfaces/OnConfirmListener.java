/*
 * Part of the popup stand-in (see com.lxj.xpopup.XPopup): 确定 was tapped.
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
