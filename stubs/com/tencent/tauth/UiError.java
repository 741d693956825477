/* Stand-in for QQ's open SDK (see Tencent.java): the error a share reports. */
package com.tencent.tauth;

/**
 * Has no fields, unlike QQ's SDK, whose UiError carries errorCode and errorMessage.
 */
public class UiError {
}
