/* Stand-in for the QQ sign-in SDK (Tencent Open API): an error its login reports. */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
