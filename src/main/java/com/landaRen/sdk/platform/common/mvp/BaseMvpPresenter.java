/*
 * Holds the screen and the model a presenter uses, plus one CompositeSubscription that onDestroy
 * unsubscribes in full; BaseMvpActivity.onDestroy calls it.
 */
package com.landaRen.sdk.platform.common.mvp;

import rx.subscriptions.CompositeSubscription;

public class BaseMvpPresenter<T extends BaseMvpActivity, M extends BaseMvpModel> {

    protected CompositeSubscription compositeSubscription;

    protected M mModel;

    public T mActivity;

    public BaseMvpPresenter(T activity, M model){
        mActivity = activity;

        mModel = model;

        compositeSubscription = new CompositeSubscription();
    }

    public void onDestroy(){
        // Once unsubscribed, the composite at once unsubscribes anything added to it later, so a
        // destroyed presenter can't start new calls.
        compositeSubscription.unsubscribe();
    }


}
