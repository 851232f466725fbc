package com.landaRen.support.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A horizontal page-loading bar, shown while the progress is below the maximum.
 */
public class LoadingProgressbar extends ProgressBar {

    public LoadingProgressbar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void setSchedule(int progress) {
        setProgress(progress);
        setVisibility(progress >= getMax() ? GONE : VISIBLE);
    }
}
