package com.lorvaria.wifi.base.fragment;

import android.app.Dialog;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.lorvaria.wifi.base.dialog.BaseDialog;
import com.lorvaria.wifi.view.LoadingView;

/**
 * A page of a ViewPager that starts its work lazily: firstInit() runs once per view, when the
 * page both has its view (the subclass calls tryInit() from onCreateView) and has been selected
 * (setHasSelect(true) for the first page, onSelected() when the pager settles on it).
 * showDialog()/hideDialog() put a modal loading spinner over the page while work runs.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This is set in onDestroyView and cleared in tryInit. Late callbacks check it before touching
     * views.
     */
    protected boolean mIsDestory;
    protected boolean mHasSelect;
    private boolean mViewReady;
    private boolean mHasInit;
    private Dialog mLoadingDialog;

    /** Work of the page, run once. */
    public abstract void firstInit();

    public void setHasSelect(boolean hasSelect) {
        mHasSelect = hasSelect;
    }

    public boolean isHasSelect() {
        return mHasSelect;
    }

    /** Called from onCreateView once the view exists. */
    protected void tryInit() {
        mViewReady = true;
        // A recreated view makes the page live again.
        mIsDestory = false;
        checkInit();
    }

    private void checkInit() {
        if (mHasSelect && mViewReady && !mHasInit) {
            // The flag is set before firstInit runs, so a reentrant call to onSelected or tryInit
            // cannot start it twice.
            mHasInit = true;
            firstInit();
        }
    }

    /** The pager settled on this page. */
    public void onSelected() {
        mHasSelect = true;
        checkInit();
    }

    /** The pager left this page. */
    public void onUnSelected() {
        // Leaving the page does not undo the init; coming back does not run firstInit again.
        mHasSelect = false;
    }

    /** Scroll state of the hosting pager; curTab is the page shown. */
    public void onPageScrollStateChanged(int state, int curTab) {
    }

    /** Returns true when the page consumed the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** Shows the loading spinner over the page (once). */
    protected void showDialog() {
        // A dialog cannot be shown once the activity is gone or finishing, so the call is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is created once per view and reused; onDestroyView drops it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new BaseDialog(getActivity());
            mLoadingDialog.setContentView(new LoadingView(getActivity()));
            mLoadingDialog.setCanceledOnTouchOutside(false);
            if (mLoadingDialog.getWindow() != null) {
                mLoadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** Hides the loading spinner; nothing happens when none is shown. */
    protected void hideDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes, so no dialog window outlives the page.
        hideDialog();
        mLoadingDialog = null;
        super.onDestroyView();
        mIsDestory = true;
        mViewReady = false;
        // A page whose view is made again runs firstInit again for the new view.
        mHasInit = false;
    }
}
