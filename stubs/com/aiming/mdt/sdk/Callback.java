// Stand-in for ADT: the answer to AdtAds.init.
package com.aiming.mdt.sdk;

public interface Callback {
    void onSuccess();

    void onError(String message);
}
