// Stand-in for the ad SDK's toast helper (com.cloud.sdk.commonutil.util.HSToastUtil), which is not served.
package com.cloud.sdk.commonutil.util

import android.widget.Toast

object HSToastUtil {
    fun showToast(content: String) {
        Toast.makeText(ContextProvider.getContext(), content, Toast.LENGTH_SHORT).show()
    }
}
