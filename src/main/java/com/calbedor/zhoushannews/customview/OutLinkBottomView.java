/*
 * Bottom popup on the XPopup library's BottomPopupView with four buttons, named share, open in
 * web, copy link and refresh. onCreate looks up each button in the inflated layout and routes its
 * click to the matching handler method. The handler is set separately through setHandler and is
 * read only when a click happens, so it can be attached after construction. While it is null, taps
 * do nothing. The size and animator overrides return the base class values.
 */
package com.calbedor.zhoushannews.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.calbedor.zhoushannews.R;

public class OutLinkBottomView extends BottomPopupView {

    private LinearLayout shareButton;
    private LinearLayout openInWebButton;
    private LinearLayout copyLinkButton;
    private LinearLayout refreshButton;

    /**
     * Receives the button taps and may stay null, in which case each click listener skips its
     * call.
     */
    private IOnOutLinkBottomHandler handler;

    public OutLinkBottomView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        // Layout that the base popup inflates; it must contain the four button ids used in
        // onCreate, or findViewById returns null and setOnClickListener throws.
        return R.layout.view_outlinkbottom_withxproup;
    }


    /**
     * Runs after the layout is inflated, so the views can be looked up here rather than in the
     * constructor.
     */
    @Override
    protected void onCreate() {

        shareButton = this.findViewById(R.id.outLinkRightButtonShare);
        shareButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.OnClickShareButon();
                }
            }
        });
        openInWebButton = this.findViewById(R.id.outLinkRightButtonOpenInWEB);
        openInWebButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.OnClickOpenInWebButton();
                }
            }
        });

        copyLinkButton = this.findViewById(R.id.outLinkRightButtonCopyLink);
        copyLinkButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.OnClickCopyLinkButton();
                }
            }
        });

        refreshButton = this.findViewById(R.id.outLinkRightButtonRefresh);
        refreshButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.OnClickRefreshButton();
                }
            }
        });
    }

    /**
     * Returns the base value unchanged, as do the height and animator overrides below.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    public void setHandler(IOnOutLinkBottomHandler handler){
        this.handler = handler;
    }


}
