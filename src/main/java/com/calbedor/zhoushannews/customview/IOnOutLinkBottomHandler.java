/*
 * Callbacks that OutLinkBottomView calls, one for each button tapped in its bottom popup.
 */
package com.calbedor.zhoushannews.customview;

public interface IOnOutLinkBottomHandler {
    public void OnClickShareButon();
    public void OnClickOpenInWebButton();
    public void OnClickCopyLinkButton();
    public void OnClickRefreshButton();
}
