/*
 * Stand-in for the popup library, which no registry serves: the app's own popups (asCustom), a
 * confirm popup and a bottom list, each shown in a dialog.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * The confirm and list popups are plain views built in code and shown in a dialog without
 * animation, rather than the library's styled layouts. asCustom hands the popup back untouched and
 * applies no builder options.
 */
public class XPopup {

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }

        /** Title, content, 取消 and 确定; 确定 calls the listener, either button closes the popup. */
        public BasePopupView asConfirm(final CharSequence title, final CharSequence content, final OnConfirmListener listener) {
            return new CenterPopupView(context) {
                @Override
                protected void initPopupContent() {
                    LinearLayout box = column(this);
                    box.addView(text(title, 18));
                    box.addView(text(content, 15));
                    LinearLayout buttons = new LinearLayout(getContext());
                    box.addView(buttons);
                    Button cancel = new Button(getContext());
                    cancel.setText("取消");
                    buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    Button confirm = new Button(getContext());
                    confirm.setText("确定");
                    buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    confirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                            dismiss();
                        }
                    });
                }
            };
        }

        /** The title, then one row per item; a tap calls the listener and closes the popup. */
        public BasePopupView asBottomList(final CharSequence title, final String[] items, final OnSelectListener listener) {
            return new BottomPopupView(context) {
                @Override
                protected void initPopupContent() {
                    LinearLayout box = column(this);
                    if (title != null && title.length() > 0) {
                        box.addView(text(title, 16));
                    }
                    for (int i = 0; i < items.length; i++) {
                        final int position = i;
                        TextView item = text(items[i], 16);
                        item.setGravity(Gravity.CENTER);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onSelect(position, items[position]);
                                }
                                dismiss();
                            }
                        });
                        box.addView(item);
                    }
                }
            };
        }

        private LinearLayout column(BasePopupView popup) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            popup.addView(box);
            return box;
        }

        private TextView text(CharSequence value, int sizeSp) {
            TextView view = new TextView(context);
            view.setText(value);
            view.setTextSize(sizeSp);
            view.setTextColor(Color.parseColor("#333333"));
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, padding, 0, padding);
            return view;
        }
    }
}
