/*
 * An AlertDialog2 whose window is set to centre gravity once the platform has created the dialog.
 * Its Builder reuses all of AlertDialogBuilder and only overrides newDialog, so create() and
 * show() produce this class.
 */
package cn.dradaria.commonui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

/**
 * An alert dialog shown in the middle of the screen.
 */
public class CenterAlertDialog extends AlertDialog2 {

    public CenterAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window can be null, so gravity is set only when one exists.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected AlertDialog2 newDialog(Context context) {
            return new CenterAlertDialog(context);
        }
    }
}
