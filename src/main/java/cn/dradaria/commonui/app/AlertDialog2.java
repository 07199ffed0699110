/*
 * A platform AlertDialog plus a builder that only stores its settings and applies them to a fresh
 * dialog in create(); show() is create() followed by showing that dialog. newDialog is the one
 * point that picks the dialog class, so a builder subclass can return a different AlertDialog2
 * while reusing all of create(). Each create() call makes a new dialog from the stored settings,
 * so one builder can produce several dialogs.
 */
package cn.dradaria.commonui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The library's alert dialog: a platform AlertDialog, built by AlertDialogBuilder.
 */
public class AlertDialog2 extends AlertDialog {

    public AlertDialog2(Context context) {
        super(context);
    }

    public AlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects title, message, content view or item list, buttons and cancelability, and applies
     * them to a new dialog in create(). An item tap reports the item's index to the items
     * listener and leaves dismissing to it.
     */
    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Starts true, so a dialog can be cancelled with back or an outside tap unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads look the text up at call time through the builder's context, so a
         * bad id throws here rather than in create().
         */
        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * A later call replaces both the array and the listener. In create() an item list takes
         * precedence over a view from setView.
         */
        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public AlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The dialog that create() fills in. */
        protected AlertDialog2 newDialog(Context context) {
            return new AlertDialog2(context);
        }

        public AlertDialog2 create() {
            final AlertDialog2 dialog = newDialog(context);
            // Title and message are set only when given, so a dialog without them keeps the
            // platform's empty header and body.
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // Items win over a custom view: when both are set, only the list is shown. For items
            // {"A", "B"}, tapping "B" calls itemsListener.onClick(dialog, 1).
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_1, items));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Without an items listener a tap does nothing.
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            // A button is added only when its text is set. A null listener still adds the button,
            // which the platform closes the dialog on when tapped.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // Applied every time, so the builder's value (true unless changed) always overrides
            // the dialog's own default.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public AlertDialog2 show() {
            AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
