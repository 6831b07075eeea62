/*
 * Confirmation dialog for one BoostAppInfo. It shows the app's icon, label and memory size, and
 * offers force-stop, add-to-ignore, cancel and clean actions whose listeners the caller supplies.
 * Data and listeners can be set before or after onCreate. The setters store the value and apply it
 * at once only if the views already exist; otherwise onCreate applies the stored values after
 * inflating the layout. mHasCreate makes a setData call that comes before onCreate wait until the
 * views exist.
 */
package com.lorvaria.wifi.boost.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.boost.data.BoostAppInfo;
import com.lorvaria.wifi.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 
 * <p>
 * BoostAppInfoDialog
 * </p>
 * 用户点击选择一项应用后弹出的确认清理对话框
 */
public class BoostAppInfoDialog extends BaseDialog {
	 
	private BoostAppInfo mAppInfo;
	private ImageView mAppIcon;
	private TextView mAppName;
	private TextView mMemorySize;
	private TextView mButtonClean;
	private TextView mButtonCancel;
	private View mForceStopItem;
	private View mAddIgnoreListItem;
	
	
	/**
	 * Set in onCreate and never reset. initViewByData returns early while it is false, because the
	 * view fields are still null then.
	 */
	private boolean mHasCreate;
	private View.OnClickListener mForceStopOnClickListener,mAddIgnoreOnClickListener,
							mCancelOnClickListener,mCleanOnClickListener;
	
	
	public BoostAppInfoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boost_appinfo_dialog);
		
		mHasCreate = true;
		// initView must run before initViewByData, because the latter dereferences the view fields
		// that initView assigns.
		initView();
		initLayout();
		initViewByData();
	} 
 
	private void initView() {
		mAppIcon = (ImageView) findViewById(R.id.app_icon);
		mAppName = (TextView) findViewById(R.id.app_name);
		mMemorySize = (TextView) findViewById(R.id.memory_size);
		
		mForceStopItem = findViewById(R.id.forestop_item);
		// Binds whichever listener was stored earlier. If none has been set yet, null is passed,
		// and the item gets a handler only when the matching setter is called later.
		mForceStopItem.setOnClickListener(mForceStopOnClickListener);
		
		mAddIgnoreListItem = findViewById(R.id.add_ignore_item);
		mAddIgnoreListItem.setOnClickListener(mAddIgnoreOnClickListener);
		
		mButtonCancel = (TextView) findViewById(R.id.button_cancel);
		mButtonCancel.setOnClickListener(mCancelOnClickListener);
		
		mButtonClean = (TextView) findViewById(R.id.button_clean);
		mButtonClean.setOnClickListener(mCleanOnClickListener);
	}
	
	/**
	 * Stores the app before refreshing, so a call made before onCreate is still shown once
	 * onCreate calls initViewByData.
	 */
	public void setData(BoostAppInfo appInfo){
		mAppInfo = appInfo;
		initViewByData();
	}
	
	private void initViewByData() {
		if(mAppInfo == null || !mHasCreate){
			return;
		}
		
		Context context = getContext();
		new DisplayImageOptions.Builder().
				cacheInMemory(true)
				.showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).showImageOnLoading(R.mipmap.ic_launcher).build();
		 
		mAppIcon.setImageDrawable(AppUtils.getAppIcon(mAppIcon.getContext(), mAppInfo.getPackageName()));
		mAppName.setText(mAppInfo.getAppName());
		 
		String memorySizeTempString = mAppInfo.getMemorySizeString();
		String memorySizeFormatStrng = context.getString(R.string.boost_appinfo_dialog_memory_size_format);
		
		// Inserts the cached size text into the localized format string taken from resources.
		String memorySizeContentString = String.format(memorySizeFormatStrng, memorySizeTempString);
		
		// Finds the first occurrence of the size text in the formatted string, so the span below
		// enlarges exactly that text.
		int indexOf = memorySizeContentString.indexOf(memorySizeTempString);
		
		SpannableString stringSpan = new SpannableString(memorySizeContentString);
		// The second argument true makes 40 a dp value. SPAN_INCLUSIVE_EXCLUSIVE extends the span
		// to text inserted at its start but not at its end.
		stringSpan.setSpan(new AbsoluteSizeSpan(40, true), indexOf, indexOf + memorySizeTempString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mMemorySize.setText(stringSpan);
	}

	/**
	 * Like the other three setters, this one stores the listener for initView and also attaches it
	 * at once if the view has already been found.
	 */
	public void setForceStopOnClickListener(View.OnClickListener forceStopOnClickListener) {
		mForceStopOnClickListener = forceStopOnClickListener;
		if(mForceStopItem != null){
			mForceStopItem.setOnClickListener(mForceStopOnClickListener);
		}
	}

	public void setAddIgnoreOnClickListener(View.OnClickListener addIgnoreOnClickListener) {
		mAddIgnoreOnClickListener = addIgnoreOnClickListener;
		if(mAddIgnoreListItem != null){
			mAddIgnoreListItem.setOnClickListener(mAddIgnoreOnClickListener);
		}
	}

	public void setCancelOnClickListener(View.OnClickListener cancelOnClickListener) {
		mCancelOnClickListener = cancelOnClickListener;
		if(mButtonCancel != null){
			mButtonCancel.setOnClickListener(mCancelOnClickListener);
		}
	}

	public void setCleanOnClickListener(View.OnClickListener cleanOnClickListener) {
		mCleanOnClickListener = cleanOnClickListener;
		if(mButtonClean != null){
			mButtonClean.setOnClickListener(mCleanOnClickListener);
		}
	}

}
