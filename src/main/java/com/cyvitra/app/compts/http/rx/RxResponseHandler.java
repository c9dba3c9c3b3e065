/*
 * Turns a stream of Retrofit Response objects into a stream of their bodies, so subscribers see
 * either a parsed value or an error.
 */
package com.cyvitra.app.compts.http.rx;

import com.cyvitra.app.compts.http.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import retrofit2.Response;

public class RxResponseHandler {

    /**
     * Gives the body of a successful response, or else an ApiException with the HTTP status and
     * message.
     */
    public static <T> ObservableTransformer<Response<T>, T> handleResponseNormal() {
        return new ObservableTransformer<Response<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Response<T>> upstream) {
                return upstream.flatMap(new Function<Response<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(Response<T> response) {
                        // A 2xx reply with a null body counts as a failure too, because RxJava 2
                        // cannot emit null. A 204, for example, becomes an ApiException with code
                        // 204.
                        if (response.isSuccessful() && response.body() != null) {
                            return Observable.just(response.body());
                        }
                        // The error is emitted inside the stream rather than thrown, so it reaches
                        // ResponseSubscriber.onError and from there onFailure.
                        return Observable.error(new ApiException(response.code(), response.message()));
                    }
                });
            }
        };
    }
}
