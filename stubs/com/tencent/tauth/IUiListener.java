/* Stand-in for QQ's open SDK (see Tencent.java): the listener of a share. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
