package com.lorvaria.wifi.gamesboost.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorvaria.wifi.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Dialog fragment with a single check button; the host must call setListener before the button can
 * be clicked.
 */
public class NewFeatureDialog extends DialogFragment {

    private onCheckListener listener;

    public onCheckListener getListener() {
        return listener;
    }

    public void setListener(onCheckListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view;

        // KitKat (API 19) and newer devices use the first layout, and older devices use the second
        // layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
             view = LayoutInflater.from(getContext()).inflate(R.layout.new_feature_dialog_layout,null);
        }else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.new_feature_dialog_layout_two,null);
        }
        // The click handler calls listener without a null check, so a missing listener throws
        // before dismiss() runs.
        view.findViewById(R.id.tv_check).setOnClickListener(new View.OnClickListener() {
            // The tracking call runs last, after the dialog has already been dismissed.
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                listener.onCheckClick();
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The view is passed to the builder, so the fragment shows an AlertDialog and does not use
        // onCreateView.
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        super.show(manager, tag);
    }

    /**
     * Callback for the check button; it runs before the dialog dismisses itself.
     */
    public interface onCheckListener{
        void onCheckClick();

    }
    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle override calls super first and then forwards the same event to the
        // analytics helper.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link android.app.Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Called immediately after onCreateView has returned, but before any saved
     * state has been restored in to the view.
     *
     * @param view               The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Set a hint to the system about whether this fragment's UI is currently visible
     * to the user.
     *
     * @param isVisibleToUser true if this fragment's UI is currently visible to the user,
     *                        false if it is not.
     */
    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
