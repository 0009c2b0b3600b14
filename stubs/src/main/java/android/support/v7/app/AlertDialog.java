// Stand-in for app-compat's AlertDialog: only its Builder, the platform AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    private AlertDialog() {
    }

    /**
     * create() here returns a platform android.app.AlertDialog, unlike app-compat, whose Builder
     * returns its own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
