package com.lxj.xpopup.interfaces;

/**
 * Part of the popup stand-in (see com.lxj.xpopup.XPopup): 确定 was tapped.
 */
public interface OnConfirmListener {
    void onConfirm();
}
