package com.elmevel.bloodglucosemeter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * Base of the tab fragments: keeps the hosting activity as context and the inflated root view.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Context activityContext;
    protected View rootView;

    protected abstract void initViews();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        activityContext = activity;
    }
}
