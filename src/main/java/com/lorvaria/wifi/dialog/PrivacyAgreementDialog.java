/*
 * Shows a fixed-width dialog that cannot be cancelled, asking the user to accept the app's user
 * agreement and privacy policy. onCreate inflates the layout and puts the app name into the body
 * text. It also wires the confirm and cancel buttons to listeners given earlier through the
 * chained setters. The two HTML anchors in the agreement line become TextViewURLSpan instances.
 * Tapping a span opens the matching page through GotoUtils, and a click statistic is recorded for
 * the user agreement link.
 */
package com.lorvaria.wifi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.staticstics.StatisticsUtils;
import com.lorvaria.wifi.utils.GotoUtils;
import com.xmiles.outsidesdk.utils.DisplayUtils;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class PrivacyAgreementDialog extends AppCompatDialog {
    /**
     * Used for inflating, reading strings and as the context handed to each span.
     */
    private Activity mActivity;

    public PrivacyAgreementDialog(@NotNull Activity activity){
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_privacy_agreement, null);
        setContentView(contentView);
        // Runs after setContentView so the window attributes apply to the shown content.
        setWindowSize();

        // Neither outside taps nor back close it, so closing is left to the button listeners.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        final TextView privacyTextView = (TextView) contentView.findViewById(R.id.tv_privacy_agreement);
        TextView textViewContent = (TextView) contentView.findViewById(com.to.tosdk.R.id.tv_content);
        TextView textViewCancel = (TextView) contentView.findViewById(R.id.btn_dialog_cancel);
        TextView textViewConfirm = (TextView) contentView.findViewById(R.id.btn_dialog_confirm);
        // The string resource is a format string; its placeholder receives app_name.
        textViewContent.setText(String.format(mActivity.getString(R.string.text_privacy_agreement_content), mActivity.getString(R.string.app_name)));
        // The listener fields are read now, so setConfirmListener and setCancelListener must be
        // called before the dialog is first shown; later calls do not reach the buttons.
        textViewConfirm.setOnClickListener(mConfirmListener);
        textViewCancel.setOnClickListener(mCancelListener);


        if(privacyTextView != null) {
            // The hrefs user_protocol and privacy are not URLs but keys that
            // TextViewURLSpan.onClick compares against.
            String webContent ="<font color=\"#333333\">点击阅读</font>"
                    +"<a style=\"text-decoration:none;\" href='user_protocol'>"
                    + "<font color=\"#D038D8\">用户协议</font></a>"
                    +"<font color=\"#333333\">与</font>"
                    + "<a style=\"text-decoration:none;\" href='privacy'>"
                    + "<font color=\"#D038D8\">隐私政策</font></a>";
            privacyTextView.setText(Html.fromHtml(webContent));
            // A transparent highlight hides the tap flash that LinkMovementMethod draws on a
            // pressed span.
            privacyTextView.setHighlightColor(Color.TRANSPARENT);
            // Setting a movement method makes the TextView hold its text as a Spannable, which the
            // cast below depends on.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            CharSequence text =privacyTextView.getText();
            int ending = text.length();
            Spannable spannable=(Spannable) privacyTextView.getText();
            URLSpan[] span = spannable.getSpans(0, ending, URLSpan.class);
            // The text is copied and every span is stripped, including the font colours, so only
            // the spans set in the loop remain.
            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
            stylesBuilder.clearSpans();
            for (URLSpan url : span) {
                TextViewURLSpan myURLSpan = new TextViewURLSpan(mActivity, url.getURL());
                // Each span covers the same start and end as the URLSpan it replaces.
                stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            privacyTextView.setText(stylesBuilder);
        }
    }

    private void setWindowSize() {
        Window window = getWindow();
        if(window == null) {
            return;
        }
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // 305 dp converted to pixels; the height wraps the content and the window is centred.
        params.width = DisplayUtils.dp2px(305f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
    
    /**
     * Stays null until setConfirmListener is called.
     */
    private View.OnClickListener mConfirmListener;
    public PrivacyAgreementDialog setConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
        return this;
    }
    
    private View.OnClickListener mCancelListener;
    public PrivacyAgreementDialog setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }


   /**
    * Clickable span that routes by a key string instead of opening a URL.
    */
   static class TextViewURLSpan extends ClickableSpan{
        private String mClickString;
        /**
         * Held weakly so a span kept by the TextView does not keep the Activity alive.
         */
        private WeakReference<Context> reference;
        TextViewURLSpan(Context context, String string) {
            mClickString=string;
            reference = new WeakReference<>(context);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
            // Every span is drawn underlined in this one colour, whatever the original font tags
            // set.
            ds.setColor(Color.parseColor("#0074FF"));
        }
        @Override
        public void onClick(@NonNull View widget) {
            // If the context has been collected the click does nothing.
            if (reference.get() == null) return;
            // Unknown keys do nothing, and only the user agreement link records a click statistic.
            if (mClickString.equals("user_protocol")) {
                GotoUtils.gotoUserProtocol(reference.get().getApplicationContext());
                StatisticsUtils.doClickStatistics("Guide_page", "Check_Policy", null);
            } else if (mClickString.equals("privacy")) {
                GotoUtils.gotoPrivatePolicy(reference.get().getApplicationContext());
            }

        }
    }
}
