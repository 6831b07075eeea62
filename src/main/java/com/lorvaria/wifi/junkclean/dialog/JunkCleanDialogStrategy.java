/*
 * Builds a JunkCleanBaseDialog for one scanned junk item and picks how to fill the title and
 * content from the item's junk type. Each case passes an anonymous onDialogContentListener that
 * captures the context and the info, so the item's fields are read only when the dialog is first
 * shown. Cache and memory items show an app icon loaded by package name through ImageLoader. The
 * other types hide the icon and give the title strip a fixed height. A second factory builds a
 * confirmation dialog with fixed text.
 */
package com.lorvaria.wifi.junkclean.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.imageloader.CleanerImageUtils;
import com.lorvaria.wifi.junkclean.IJunkType;
import com.lorvaria.wifi.junkclean.bean.JunkCleanInfo;
import com.lorvaria.wifi.junkclean.dialog.JunkCleanBaseDialog.onDialogContentListener;
import com.lorvaria.wifi.utils.FileUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class JunkCleanDialogStrategy {
	
	/**
	 * Shared by every dialog built here. Icons are kept in ImageLoader's memory cache, and the
	 * launcher icon is shown while loading, for an empty URI and on failure.
	 */
	private static final DisplayImageOptions mIconImageOptions = new DisplayImageOptions.Builder()
		 												.cacheInMemory(true)
		 												.showImageOnLoading(R.mipmap.ic_launcher)
		 												.showImageForEmptyUri(R.mipmap.ic_launcher)
		 												.showImageOnFail(R.mipmap.ic_launcher)
		 												.build();

	/**
	 * Returns null when info is null or when its type matches none of the cases below, so the
	 * caller must check before calling show().
	 */
	public static JunkCleanBaseDialog getDialogByJunkType(final Context context, final JunkCleanInfo info){
		if (info == null) {
			return null;
		}
		
		JunkCleanBaseDialog mJunkCleanBaseDialog = null;
		switch(info.getType()){
		// Cache items get an icon-and-name title. The content shows the size and, for non-system
		// caches, the path.
		case CACHE:
			mJunkCleanBaseDialog = new JunkCleanBaseDialog(context, new onDialogContentListener() {
				
				@Override
				public void onInitDiglogTitle(final ViewGroup topTitleLayout) {
					ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
	                TextView appNameView = (TextView) topTitleLayout.findViewById(R.id.app_name);
					appNameView.setText(info.getName());
		            // The icon URI is built from the package name; until it resolves, the shared
		            // options show the launcher icon.
		            ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(info.getPackageName()), appIconView, mIconImageOptions);
				}
				
				@Override
				public void onInitDiglogContent(ViewGroup contentLayout) {
					final Resources resources = context.getResources();
                    TextView firstView = (TextView) contentLayout.findViewById(R.id.content_file_size);
					// The size string from FileUtil.computeFileSize is put into the localized
					// total-size pattern. The APK, ad, big-file and residual cases reuse the same
					// pattern.
					firstView.setText(String.format(resources.getString(R.string.junk_clean_dialog_total_file_size),
                            FileUtil.computeFileSize(info.getFileSize())));
					firstView.setVisibility(View.VISIBLE);
					
					TextView otherView = (TextView) contentLayout.findViewById(R.id.content_path);					
					if (!info.isSystem()) { //系统缓存不显示文件路径
					    otherView.setText(String.format(resources.getString(R.string.junk_clean_dialog_file_path), 
	                            info.getPath()));
					    otherView.setVisibility(View.VISIBLE);
					}
				}
			});
			break;
		// APK_FILE has no body and falls through, so APK and ad items share one listener, which
		// tells them apart by type when it sets the title.
		case APK_FILE:
			 
		case AD_JUNK:
			mJunkCleanBaseDialog = new JunkCleanBaseDialog(context, new onDialogContentListener() {
				
				@Override
				public void onInitDiglogContent(ViewGroup contentLayout) {
					final Resources resources = context.getResources();
                    TextView firstView = (TextView) contentLayout.findViewById(R.id.content_file_size);
					firstView.setText(String.format(resources.getString(R.string.junk_clean_dialog_total_file_size), 
					        FileUtil.computeFileSize(info.getFileSize())));
					firstView.setVisibility(View.VISIBLE);					
					
				}

                @Override
                public void onInitDiglogTitle(ViewGroup topTitleLayout) {
                    ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
                    TextView titleView = (TextView) topTitleLayout.findViewById(R.id.app_name);
                    
                    appIconView.setVisibility(View.GONE);
                    
                    final Resources resources = context.getResources();
                    // For example, an APK item named "Demo" gets "Demo" put into
                    // junk_clean_dialog_apk_title, while an AD_JUNK item named "Demo" shows "Demo"
                    // unchanged.
                    if (info.getType() == IJunkType.APK_FILE) {
                        titleView.setText(String.format(resources.getString(R.string.junk_clean_dialog_apk_title), 
                                info.getName()));
                    } else {
                        titleView.setText(info.getName());
                    }
                    
                    // With the icon gone, the title strip gets full width and the fixed height
                    // from common_dialog_top_without_icon_height, replacing its previous layout
                    // params.
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dialog_top_without_icon_height));
                    topTitleLayout.setLayoutParams(lp);
                }
			});

		    break;
		// Big-file dialogs show a text-only title, then the size and the path.
		case BIG_FILE:
			mJunkCleanBaseDialog = new JunkCleanBaseDialog(context, new onDialogContentListener() {
				
				@Override
				public void onInitDiglogContent(ViewGroup contentLayout) {				
					final Resources resources = context.getResources();
					
                    TextView firstView = (TextView) contentLayout.findViewById(R.id.content_file_size);
					firstView.setText(String.format(resources.getString(R.string.junk_clean_dialog_total_file_size), 
					       FileUtil.computeFileSize(info.getFileSize())));
					firstView.setVisibility(View.VISIBLE);	
										
					TextView secondView = (TextView) contentLayout.findViewById(R.id.content_path);
					// Big files always show their path; cache items show it only when they are not
					// system caches.
					secondView.setText(String.format(resources.getString(R.string.junk_clean_dialog_file_path), 
					        info.getPath()));
					secondView.setVisibility(View.VISIBLE);				 
				}

                @Override
                public void onInitDiglogTitle(ViewGroup topTitleLayout) {
                    ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
                    TextView titleView = (TextView) topTitleLayout.findViewById(R.id.app_name);
                    
                    appIconView.setVisibility(View.GONE);
                    titleView.setText(info.getName());
                    
                    final Resources resources = context.getResources();
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dialog_top_without_icon_height));
                    topTitleLayout.setLayoutParams(lp);
                    
                }
			});
			break;
		// Residual-file dialogs use the text-only title and have the fullest content of all the
		// types.
		case RESIDUAL_FILE:
			mJunkCleanBaseDialog = new JunkCleanBaseDialog(context, new onDialogContentListener() {
				
				@Override
				public void onInitDiglogContent(ViewGroup contentLayout) {
					final Resources resources = context.getResources();
                    TextView fileSizeView = (TextView) contentLayout.findViewById(R.id.content_file_size);
					fileSizeView.setText(String.format(resources.getString(R.string.junk_clean_dialog_total_file_size), 
					        FileUtil.computeFileSize(info.getFileSize())));
					fileSizeView.setVisibility(View.VISIBLE);	
															
					TextView pathView = (TextView) contentLayout.findViewById(R.id.content_path);
					pathView.setText(String.format(resources.getString(R.string.junk_clean_dialog_file_path), 
					         info.getPath()));
					pathView.setVisibility(View.VISIBLE);
					
					// Residual items add a third row after size and path: the description pattern
					// with the item's name put in.
					TextView desView = (TextView) contentLayout.findViewById(R.id.content_desc);
					desView.setText(String.format(resources.getString(R.string.junk_clean_dialog_residual_file_desc), 
					        info.getName()));
					desView.setVisibility(View.VISIBLE);
				}

                @Override
                public void onInitDiglogTitle(ViewGroup topTitleLayout) {
                    ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
                    TextView titleView = (TextView) topTitleLayout.findViewById(R.id.app_name);
                    
                    appIconView.setVisibility(View.GONE);
                    titleView.setText(info.getName());
                    
                    final Resources resources = context.getResources();
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dialog_top_without_icon_height));
                    topTitleLayout.setLayoutParams(lp);
                    
                }
			});
			break;
		// Memory items keep the icon and the default title height, unlike the other types that
		// hide the icon.
		case MEMORY:
			mJunkCleanBaseDialog = new JunkCleanBaseDialog(context, new onDialogContentListener() {
				
				@Override
				public void onInitDiglogContent(ViewGroup contentLayout) {
				    TextView otherView = null;
					final Resources resources = context.getResources();
                    TextView fileSizeView = (TextView) contentLayout.findViewById(R.id.content_file_size);
                    // Memory items use the RAM-size pattern, but the byte count still comes from
                    // getFileSize and is formatted by the same FileUtil call.
                    fileSizeView.setText(String.format(resources.getString(R.string.junk_clean_dialog_total_ram_size),                             
                             FileUtil.computeFileSize(info.getFileSize())));
		            fileSizeView.setVisibility(View.VISIBLE);
		            
		            otherView = (TextView) contentLayout.findViewById(R.id.content_desc);
		            otherView.setText(R.string.junk_clean_dialog_running_app_desc);
		            otherView.setVisibility(View.VISIBLE);
		            
		            // These are the views the base dialog wires through setDetailClickListener and
		            // setIgnoreClickListener. Only this case makes them visible here.
		            contentLayout.findViewById(R.id.content_detail).setVisibility(View.VISIBLE);
		            contentLayout.findViewById(R.id.content_ignore).setVisibility(View.VISIBLE);
				}

                @Override
                public void onInitDiglogTitle(ViewGroup topTitleLayout) {
                    ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
                    TextView titleView = (TextView) topTitleLayout.findViewById(R.id.app_name);
                    
                    // Uses the same shared image options as the cache case, so a failed or empty
                    // URI falls back to the launcher icon.
                    ImageLoader.getInstance().displayImage(CleanerImageUtils.getAppImageUri(info.getPackageName()), appIconView, mIconImageOptions);
                    titleView.setText(info.getName());
                    
                }
			});
			break;
		}
		
		return mJunkCleanBaseDialog;
	}
	
	/**
	 * Always returns a new dialog, never null. info must not be null, because its name is read as
	 * the title when the dialog is first shown. The content shows only the fixed
	 * secondary-confirmation text, with no size or path.
	 */
	public static JunkCleanBaseDialog getSecondaryConfiDialog(final Context context, final JunkCleanInfo info){
		return new JunkCleanBaseDialog(context, new onDialogContentListener() {
			
            @Override
            public void onInitDiglogContent(ViewGroup contentLayout) { 		                    
                TextView secondView = (TextView) contentLayout.findViewById(R.id.content_desc);
                secondView.setText(R.string.junk_clean_dialog_big_file_secondary_config_desc);
                secondView.setVisibility(View.VISIBLE);				 
            }

            @Override
            public void onInitDiglogTitle(ViewGroup topTitleLayout) {
                ImageView appIconView = (ImageView) topTitleLayout.findViewById(R.id.app_icon);
                TextView titleView = (TextView) topTitleLayout.findViewById(R.id.app_name);
                
                appIconView.setVisibility(View.GONE);
                titleView.setText(info.getName());
                
                final Resources resources = context.getResources();
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dialog_top_without_icon_height));
                topTitleLayout.setLayoutParams(lp);                
            }
        });
	}
}
