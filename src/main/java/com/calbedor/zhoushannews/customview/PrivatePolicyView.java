/*
 * Shows a centered popup whose WebView loads the user-information guide page and whose buttons and
 * two text links report to an IOnPrivatePolicyHandler. onCreate triggers init_webview, which looks
 * up the views from the layout and attaches click listeners. The allow and decline buttons only
 * forward to the handler, while the two links first launch OutLinkActivity with the matching
 * policy page and then notify the handler. The handler comes from setHandler or the public field;
 * with none set, clicks still open the links but report nothing.
 */
package com.calbedor.zhoushannews.customview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.smtt.sdk.WebView;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.handler.OutLinkActivity;

public class PrivatePolicyView extends CenterPopupView {

    private Button btn_allow;
    private Button btn_not_allow;
    private TextView textViewUserProtocol;
    private TextView textViewPrivatePolicy;
    private WebView webView;
    /**
     * Optional: all four listeners check it for null, so before setHandler is called only the
     * link-opening part of a click runs.
     */
    public IOnPrivatePolicyHandler handler;//回调


    public static final String ZSZS_URL_USER_INFO_GUID = "http://mobile.news.example/app/policy/user_infoguid.html";
    public static final String ZSZS_URL_USER_USER_PROTOCOL = "http://mobile.news.example/app/policy/user_protocol.html";
    public static final String ZSZS_URL_USER_PRIVATE_POLICY = "http://mobile.news.example/app/policy/private_policy.html";

    public PrivatePolicyView(Context context) {
        super(context);
    }


    @Override
    protected int getImplLayoutId() {
        // The popup body layout; init_webview needs it to contain every view ID it looks up.
        return R.layout.view_privatepolicy_withxproup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Runs after super.onCreate() so the views of the implementation layout can be found by
        // ID.
        init_webview();

    }

    /**
     * 初始化展示的webview。
     */
    public void init_webview() {
        webView = findViewById(R.id.user_info_guid_webview);
        webView.loadUrl(ZSZS_URL_USER_INFO_GUID);

        //按钮外链
        btn_allow = findViewById(R.id.user_info_guid_btn_allow);
        btn_allow.setClickable(true);
        btn_allow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.onAllow();
                }
            }
        });
        btn_not_allow = findViewById(R.id.user_info_guid_btn_not_allow);
        btn_not_allow.setClickable(true);
        btn_not_allow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.onNotAllow();
                }
            }
        });
        textViewUserProtocol = findViewById(R.id.user_info_guid_read_detail_user_protocol);
        textViewUserProtocol.setClickable(true);
        textViewUserProtocol.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page opens before the handler is notified, and it opens even when no handler
                // is set.
                open_out_link("用户协议",ZSZS_URL_USER_USER_PROTOCOL);
                if (handler != null) {
                    handler.onReadUserProtocol();
                }
            }
        });
        textViewPrivatePolicy = findViewById(R.id.user_info_guid_read_detail_private_policy);
        textViewPrivatePolicy.setClickable(true);
        textViewPrivatePolicy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                open_out_link("隐私政策",ZSZS_URL_USER_PRIVATE_POLICY);
                if (handler != null) {
                    handler.onReadPrivatePolicy();
                }
            }
        });

    }


    /**
     * 打开外站链接
     *
     * @param ArticleTitle
     * @param link
     */
    public void open_out_link(String ArticleTitle, String link) {

        // Starts OutLinkActivity from the popup's own context, passing every value as a string
        // extra.
        Intent out_link_article_intent =new Intent(getContext(), OutLinkActivity.class);
        out_link_article_intent.putExtra("url", link);//外链地址
        out_link_article_intent.putExtra("title",ArticleTitle);//文章标题
        // desc repeats the title text, pic is empty and hiddentitlebar is the string "false"
        // rather than a boolean, so the receiving activity must read these as strings.
        out_link_article_intent.putExtra("desc",ArticleTitle);
        //图片
        out_link_article_intent.putExtra("pic","");
        //是否隐藏标题栏
        out_link_article_intent.putExtra("hiddentitlebar", "false");
        //启动activity
        getContext().startActivity(out_link_article_intent);
    }

    //---------------------------------------------------------------------
    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }


    /**
     * This override and the ones after it, like getPopupAnimator above, only defer to the
     * CenterPopupView versions.
     */
    @Override
    protected int getPopupLayoutId() {
        return super.getPopupLayoutId();
    }


    @Override
    protected void initPopupContent() {
        super.initPopupContent();
    }


    @Override
    protected void applyOffset() {
        super.applyOffset();
    }


    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    /**
     * Replaces any earlier handler; passing null silences the callbacks again.
     */
    public void setHandler(IOnPrivatePolicyHandler handler) {
        this.handler = handler;
    }
}
