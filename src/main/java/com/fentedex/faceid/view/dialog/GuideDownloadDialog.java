/*
 * Shows a prompt that cannot be cancelled by the back key or by touching outside it. Its close
 * icon dismisses it, and its button or title image opens a store page through LinkUtils before
 * dismissing. show() records in the app preferences that the prompt was displayed.
 */
package com.fentedex.faceid.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.LinkUtils;
import com.fentedex.faceid.util.PrefsUtils;

public class GuideDownloadDialog extends Dialog implements View.OnClickListener {

    public GuideDownloadDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
    }

    /**
     * Left empty so the back key does nothing. With setCancelable(false), the close icon and the
     * two store links are the only ways to close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // The button and the title image share one path: open the store page, then dismiss.
            case R.id.btn_google:
            case R.id.iv_title:
                LinkUtils.openUrl(getContext(), "https://play.google.com/store/apps/details?id=galaxy.iphone.hd.wallpaper.live" +
                        ".screen.lock");
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_download_sl);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tv_content);
        title.setText(R.string.register_without_SL_title);
        content.setText(R.string.register_without_SL_content);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_google).setOnClickListener(this);
        findViewById(R.id.iv_title).setOnClickListener(this);

    }

    @Override
    public void show() {
        // The dialog is displayed first, then the flag is written. commit() writes it
        // synchronously on every call to show(), not only the first.
        super.show();
        PrefsUtils.getAppPreferences(getContext()).edit().putBoolean("stat_show_guide_sl",
                true).commit();
    }
}
