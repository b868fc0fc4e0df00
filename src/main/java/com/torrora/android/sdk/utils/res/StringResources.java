/*
 * Exposes the default error message's string resource id as a constant.
 */
package com.torrora.android.sdk.utils.res;

import com.allatra.gp.R;

/**
 * The SDK's string resources.
 */
public class StringResources {
    public static final int defaultErrorMessage = R.string.qg_default_error_message;
}
