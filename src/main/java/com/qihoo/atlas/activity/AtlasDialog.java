/*
 * Shows dialogs built from a shared alert layout, and closes any that are on screen when a
 * DismissDialog event is posted on the EventBus. The Builder gathers text, listeners, gravity and
 * flags through chained setters. show() calls getDialogView(), which creates a new AtlasDialog
 * each time, keeps it in the Builder's dialog field and wires the buttons so that each one ends by
 * calling Builder.dismiss(). Because registration runs from onStart to onStop, only a started
 * dialog reacts to a broadcast DismissDialog.
 */
package com.qihoo.atlas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.atlas.R;

import de.greenrobot.event.EventBus;

public class AtlasDialog extends Dialog {

    public AtlasDialog(final Context context, final int theme) {
        super(context, theme);
    }

    public AtlasDialog(final Context context) {
        // Uses R.style.QihooDialog, the same theme the Builder passes when it creates its dialog.
        this(context, R.style.QihooDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; without it the default bus would
        // keep delivering events to, and holding, a dialog that has stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread, so
     * a single posted DismissDialog closes every AtlasDialog that is currently started. Any
     * exception from dismiss() is caught and printed rather than thrown back through the bus.
     */
    public void onEventMainThread(DismissDialog dismiss) {
        try {
            if (this.isShowing()) {
                this.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the settings for one alert and turns them into a dialog on demand. Setters may be
     * called in any order, but they take effect only on the next getDialogView() or show().
     */
    @SuppressLint("InflateParams")
    public static class Builder {
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * These listeners are package-private and are read later by the anonymous click handlers
         * inside getDialogView().
         */
        OnClickListener positiveButtonClickListener;
        OnClickListener negativeButtonClickListener;
        private OnDismissListener onDismissListener;
        private Context context;
        private View contentView;
        private View dialogView;
        /**
         * Defaults: cancelable, content and dialog centred, normal application window type.
         */
        private boolean isCancelable = true;
        private int contentGravity = Gravity.CENTER;
        private int dialogGravity = Gravity.CENTER;
        private boolean isSystemDialog = false;

        /**
         * The dialog created by the last getDialogView() call, or null before the first call;
         * dismiss() and every button handler act on this field.
         */
        AtlasDialog dialog;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves a string resource; if context is null the call leaves message unchanged instead
         * of throwing.
         */
        public Builder setMessage(final int message) {
            if (context != null){
                this.message = context.getText(message).toString();
            }
            return this;
        }

        public Builder setCancelable(final boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setTitle(final int title) {
            if (context != null){
                this.title = context.getText(title).toString();
            }
            return this;
        }

        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(final View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Unlike setTitle(int) and setMessage(int), this overload does not check context, so a
         * null context throws NullPointerException here.
         */
        public Builder setPositiveButton(final int positiveButtonText,
                                         final OnClickListener listener) {
            this.positiveButtonText = context
                    .getText(positiveButtonText).toString();
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(final String positiveButtonText,
                                         final OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final int negativeButtonText,
                                         final OnClickListener listener) {
            this.negativeButtonText = context
                    .getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final String negativeButtonText,
                                         final OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        OnClickListener neutralBtnClickListener;
        private String neutralBtnTxt;

        /**
         * The neutral button follows the same rules as the positive and negative buttons: null
         * text hides it, and a null listener still closes the dialog.
         */
        public Builder setNeutralButton(String neutralBtnTxt, OnClickListener listener) {
            this.neutralBtnTxt = neutralBtnTxt;
            this.neutralBtnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralBtnTxt, OnClickListener listener) {
            this.neutralBtnTxt = context.getText(neutralBtnTxt).toString();
            this.neutralBtnClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener l) {
            this.onDismissListener = l;
            return this;
        }

        /**
         * Gravity of the content region, applied through the layout params built at the end of
         * getDialogView().
         */
        public Builder setContentGravity(int g) {
            this.contentGravity = g;
            return this;
        }

        /**
         * Gravity of the whole inflated alert view inside the dialog window.
         */
        public Builder setGravity(int g) {
            this.dialogGravity = g;
            return this;
        }

        /**
         * When true, getDialogView() gives the window TYPE_SYSTEM_ALERT, which Android allows only
         * with the SYSTEM_ALERT_WINDOW permission.
         */
        public Builder setDialogSystem(boolean systemDialog) {
            this.isSystemDialog = systemDialog;
            return this;
        }

        /**
         * Does nothing until getDialogView() has run at least once.
         */
        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();
        }

        @SuppressLint("WrongViewCast")
        public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AtlasDialog(context, R.style.QihooDialog);
            dialog.setCancelable(isCancelable);
            // The view is inflated with no parent; its layout params come from the addContentView
            // call below.
            dialogView = inflater.inflate(R.layout.dialog_alert, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = dialogGravity;
            dialog.addContentView(dialogView, params);
            // The window type is changed here, before show(), so the dialog is created as a system
            // alert.
            if (isSystemDialog)
                dialog.getWindow().setType(
                        LayoutParams.TYPE_SYSTEM_ALERT);
            // Both null and "" hide the whole title bar rather than leaving an empty title.
            if (TextUtils.isEmpty(title))
                dialogView.findViewById(R.id.title_bar).setVisibility(View.GONE);
            else
                ((TextView) dialogView.findViewById(R.id.textView_title))
                        .setText(title);
            if (onDismissListener != null)
                dialog.setOnDismissListener(onDismissListener);
            // With no positive text, both the button and its divider are hidden. With text but no
            // listener, the button only closes the dialog.
            if (positiveButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_ensure))
                        .setText(positiveButtonText);

                if (positiveButtonClickListener != null) {
                    dialogView.findViewById(R.id.button_ensure)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener gets the dialog and BUTTON_POSITIVE before
                                    // dismiss(), so it still sees the dialog showing.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dismiss();
                                }
                            });

                } else {
                    dialogView.findViewById(R.id.button_ensure)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_ensure)
                        .setVisibility(View.GONE);
                dialogView.findViewById(R.id.button_ensure_divider)
                        .setVisibility(View.GONE);

            }
            // The negative button has no divider to hide; only the button itself is removed when
            // it has no text.
            if (negativeButtonText != null) {
                ((Button) dialogView.findViewById(R.id.button_cancel))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    dialogView.findViewById(R.id.button_cancel)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dismiss();
                                }
                            });

                } else {
                    dialogView.findViewById(R.id.button_cancel)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_cancel).setVisibility(
                        View.GONE);
            }
            if (neutralBtnTxt != null) {
                ((Button) dialogView.findViewById(R.id.button_neutral))
                        .setText(neutralBtnTxt);
                // Only the neutral button and its divider are set VISIBLE here; the other two
                // buttons are only ever hidden.
                dialogView.findViewById(R.id.button_neutral).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(View.VISIBLE);
                if (neutralBtnClickListener != null) {
                    dialogView.findViewById(R.id.button_neutral)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    neutralBtnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                    dismiss();
                                }
                            });

                } else {
                    dialogView.findViewById(R.id.button_neutral)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                }
            } else {
                dialogView.findViewById(R.id.button_neutral).setVisibility(
                        View.GONE);
                dialogView.findViewById(R.id.button_neutral_divider).setVisibility(
                        View.GONE);
            }
            // One params object is shared by the custom content view and the content container, so
            // both carry contentGravity.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = contentGravity;
            // message takes precedence over contentView. If both are set, only the message text is
            // shown and the custom view is never added. The custom view replaces every existing
            // child of the content container.
            if (message != null) {
                TextView messageTextView = ((TextView) dialogView
                        .findViewById(R.id.textView_message));
                messageTextView.setText(message);
            } else if (contentView != null) {

                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content))
                        .addView(contentView, lp);
            }
            // The container's params are replaced even when neither message nor contentView was
            // set.
            dialogView.findViewById(R.id.content).setLayoutParams(lp);
            // dialogView becomes the dialog's content only after all of its children have been
            // configured.
            dialog.setContentView(dialogView);
            return dialogView;
        }

        public void show() {
            if (context != null){
                // Reads as (Activity and not finishing) or not an Activity. A finishing Activity
                // is skipped silently, while non-Activity contexts are always shown. A null
                // context also shows nothing.
                if(context instanceof Activity && !((Activity)context).isFinishing() || !(context instanceof Activity)){
                    getDialogView();
                    dialog.show();
                }
            }
        }
    }

    public static class DismissDialog {
    }
}
