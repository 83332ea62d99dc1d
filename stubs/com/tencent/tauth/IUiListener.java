/* Stand-in for the QQ sign-in SDK (Tencent Open API): the listener its login answers. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
