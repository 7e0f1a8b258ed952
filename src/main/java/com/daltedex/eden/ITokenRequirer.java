package com.daltedex.eden;

public interface ITokenRequirer {
    void onTokenAvailable(String token);

    void onRecommendAvailable(String recommend);

    void onActivateResult(boolean isActivateComplete);
}
