/*
 * Part of the popup stand-in (see com.lxj.xpopup.XPopup): a popup shown in a dialog over the
 * context's activity. The first show() inflates getImplLayoutId() into the popup, then calls
 * onCreate(). show() and dismiss() may be called from any thread; they act on the main thread.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;

public class BasePopupView extends FrameLayout {

    private final int gravity;
    private Dialog dialog;

    protected BasePopupView(Context context, int gravity) {
        super(context);
        this.gravity = gravity;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getPopupLayoutId() {
        return 0;
    }

    /** Fills the popup: its frame layout, if any, then the content layout. */
    protected void initPopupContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup content = this;
        if (getPopupLayoutId() != 0) {
            inflater.inflate(getPopupLayoutId(), this, true);
            content = (ViewGroup) getChildAt(0);
        }
        if (getImplLayoutId() != 0) {
            inflater.inflate(getImplLayoutId(), content, true);
        }
    }

    protected void onCreate() {
    }

    /** 0 for no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** 0 for no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    /** Places the dialog's window: the popup's gravity and its size limits. */
    protected void applyOffset() {
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(getMaxWidth() > 0 ? getMaxWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                getMaxHeight() > 0 ? getMaxHeight() : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupView show() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    initPopupContent();
                    onCreate();
                    dialog.setContentView(BasePopupView.this);
                    applyOffset();
                }
                dialog.show();
            }
        });
        return this;
    }

    public void dismiss() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
