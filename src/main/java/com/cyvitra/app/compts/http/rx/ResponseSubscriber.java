package com.cyvitra.app.compts.http.rx;

import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.log.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * onSuccess gets the value and onFailure an ApiException; any other error reaches onError, which
 * a subclass may take over.
 */
public abstract class ResponseSubscriber<T> implements Observer<T> {

    private static final String TAG = "ResponseSubscriber";

    public abstract void onSuccess(T t);

    public abstract void onFailure(ApiException e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            onFailure((ApiException) e);
        } else {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void onComplete() {
    }
}
