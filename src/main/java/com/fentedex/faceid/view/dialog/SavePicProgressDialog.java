/*
 * Shows a non-cancelable dialog with a loading animation and a text message. The message is read
 * only once, in onCreate, so setMessage must be called before the first show. dismiss() stops the
 * animation before closing and relies on onCreate having found the loading view.
 */
package com.fentedex.faceid.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentedex.faceid.R;
import com.fentedex.faceid.view.LoadingView;

public class SavePicProgressDialog extends Dialog {

    private LoadingView loadingView;
    private String message = "";

    public SavePicProgressDialog(Context context) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Only stored here; it reaches the TextView in onCreate, so changes after creation are not
     * displayed.
     */
    public void setMessage(String msg) {
        message = msg;
    }

    @Override
    public void dismiss() {
        loadingView.stopAnimation();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_pic_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The LoadingView is the lv child nested inside the v_loading container, not a direct
        // child of the dialog layout.
        loadingView = findViewById(R.id.v_loading).findViewById(R.id.lv);
        ((TextView) findViewById(R.id.tv_content)).setText(message + "");
    }

}
