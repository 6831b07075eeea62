/*
 * Shows a centered, full-width dialog with no title bar, built from the junk_clean_dialog layout.
 * A caller-supplied onDialogContentListener fills the title area and the content area. The
 * listener runs inside onCreate, so the content is built when the dialog is first shown, not when
 * it is constructed. The click setters only reach their views after that point.
 */
package com.lorvaria.wifi.junkclean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.wifi.R;

public class JunkCleanBaseDialog extends Dialog {
	
	/**
	 * Fills the title and content areas. It stays null with the theme constructor, and then
	 * initData leaves both areas as the layout defines them.
	 */
	private onDialogContentListener mDiglogContentListener;
    private LinearLayout mContentLayout;
    private ViewGroup mTopLayout;
    private TextView mButtonCancel;
    private TextView mButtonClean;
    private TextView mDetailView;
    private TextView mIgnoreView;
	
	public JunkCleanBaseDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public JunkCleanBaseDialog(Context context, onDialogContentListener diglogContentListener){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDiglogContentListener = diglogContentListener;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_clean_dialog);
		// initView must follow setContentView, because the view lookups return null until the
		// layout is inflated.
		initView();
		initLayout();
	}
	
	private void initView(){
	    mTopLayout = (ViewGroup) findViewById(R.id.top_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mButtonCancel = (TextView) findViewById(R.id.button_cancel);
		mButtonClean = (TextView) findViewById(R.id.button_uninstall);
		mDetailView = (TextView) findViewById(R.id.content_detail);
		mIgnoreView = (TextView) findViewById(R.id.content_ignore);
		
		initData();
	}
	
	private void initData(){
		if(mDiglogContentListener != null){
		    mDiglogContentListener.onInitDiglogTitle(mTopLayout);
			mDiglogContentListener.onInitDiglogContent(mContentLayout);
		}
	}
	
	private void initLayout(){
		Window window = getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.gravity = Gravity.CENTER;
		// -1 is MATCH_PARENT, so the dialog spans the window width while its height follows its
		// content.
		wmlp.width = -1;
		wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wmlp);
	}
	
	/**
	 * Each setter does nothing until onCreate has found its view, so a listener must be set after
	 * show() to take effect.
	 */
	public void setCancelOnClickListener(android.view.View.OnClickListener l){
		if(mButtonCancel != null){
			mButtonCancel.setOnClickListener(l);
		}
	}
	
	public void setCleanOnClickListener(android.view.View.OnClickListener l){
		if(mButtonClean != null){
			mButtonClean.setOnClickListener(l);
		}
	}
	
	public void setDetailClickListener(android.view.View.OnClickListener l){
			if(mDetailView != null){
				mDetailView.setOnClickListener(l);
		}
	}
	
	public void setIgnoreClickListener(android.view.View.OnClickListener l){
		if(mIgnoreView != null){
			mIgnoreView.setOnClickListener(l);
		}
	}
	
	@Override
	public void dismiss() {
		// Only the cancel and clean listeners are cleared here; the detail and ignore views keep
		// theirs.
		super.dismiss();
		if(mButtonCancel != null){
			mButtonCancel.setOnClickListener(null);
		}
		
		if(mButtonClean != null){
			mButtonClean.setOnClickListener(null);
		}
	}

	public interface onDialogContentListener{
	    void onInitDiglogTitle(ViewGroup topTitleLayout);
		void onInitDiglogContent(ViewGroup contentLayout);
	}

}
