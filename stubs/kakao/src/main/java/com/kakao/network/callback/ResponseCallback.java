// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; result of a request.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
