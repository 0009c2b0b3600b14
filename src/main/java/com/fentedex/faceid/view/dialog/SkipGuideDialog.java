/*
 * Asks whether to skip the guide. The skip text dismisses the dialog and then calls the listener's
 * onFinish if one was given. The cancel text only dismisses, so the listener is never called from
 * that path. The window background is made transparent so only the layout's drawn area shows.
 */
package com.fentedex.faceid.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fentedex.faceid.R;
import com.fentedex.faceid.activity.GuideActivity;

public class SkipGuideDialog extends Dialog {

    private Context context;
    private GuideActivity.PermissionFinishListener listener;

    public SkipGuideDialog(Context context, GuideActivity.PermissionFinishListener listener) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_skip_guide);
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so onFinish runs after the dialog has begun closing; a null
                // listener makes skip act like cancel.
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying the listener.
                SkipGuideDialog.this.dismiss();
            }
        });
    }

}
