/*
 * Result callback for Api.getPreLoadURLS, which gives the parsed list of URL strings.
 */
package com.calbedor.zhoushannews.api.v3;

import java.util.List;

public interface IOnGetPreloadUrls {
    void onFailed();

    void onSuccess(List<String> PreloadURLS);
}
