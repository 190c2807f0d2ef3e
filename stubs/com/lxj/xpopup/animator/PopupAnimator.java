/*
 * Part of the popup stand-in (see com.lxj.xpopup.XPopup): how a popup is animated. The stand-in
 * shows popups without animation, so a popup's animator is null by default.
 */
package com.lxj.xpopup.animator;

public abstract class PopupAnimator {
}
