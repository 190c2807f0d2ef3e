/*
 * Centred popup on XPopup's CenterPopupView that shows an available app version and asks whether
 * to download it. The version object comes in through the constructor. onCreate sets the title to
 * "V" plus its version string and the description to its desc text. The confirm button passes the
 * version's apk address to the handler, and the cancel button calls the cancel callback. Both
 * calls are skipped while no handler is set.
 */
package com.calbedor.zhoushannews.customview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.smtt.sdk.WebView;
import com.calbedor.zhoushannews.R;
import com.calbedor.zhoushannews.model.AndroidUpdateVersion;
import com.calbedor.zhoushannews.utils.Util;

public class UpdateVersionView extends CenterPopupView {

    private TextView titleView;
    private TextView descView;
    private Button sureButton;
    private Button cancleButton;
    private ProgressBar progressBar;
    private WebView webView;

    private IOnUpdateVersionHandler handler;
    /**
     * Read in onCreate and read again when confirm is clicked, so setVersion after creation
     * changes the apk address that is sent but not the text already shown.
     */
    private AndroidUpdateVersion version;

    /**
     * version must be non-null by the time onCreate runs, because it is dereferenced there without
     * a check.
     */
    public UpdateVersionView(Context context, AndroidUpdateVersion version) {
        super(context);
        this.setVersion(version);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_updateversion_withxproup;
    }


    public void initWebView() {

    }

    public  void setDownloadAPKProgress(){

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        titleView = this.findViewById(R.id.updated_version_title);

        Util.debug("find version => " + version.getVersion());
        // Example: a version string of 2.1.0 is displayed as V2.1.0.
        titleView.setText("V" + version.getVersion());

        descView = this.findViewById(R.id.updated_version_desc);
        descView.setText(version.getDesc());

        sureButton = this.findViewById(R.id.updated_version_btn_sure);
        sureButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    // Uses the apk address of the version held at click time.
                    handler.OnSureDownNewVersionApk(version.getApk());
                }
            }
        });



        cancleButton = this.findViewById(R.id.updated_version_btn_cancle);
        cancleButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(handler != null){
                    handler.onCancleUpdateVersion();
                }
            }
        });

        progressBar = this.findViewById(R.id.download_apk_progress);


    }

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

    public AndroidUpdateVersion getVersion() {
        return version;
    }

    public void setVersion(AndroidUpdateVersion version) {
        this.version = version;
    }

    public void setHandler(IOnUpdateVersionHandler handler) {
        this.handler = handler;
    }
}
