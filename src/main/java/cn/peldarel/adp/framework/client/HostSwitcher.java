package cn.peldarel.adp.framework.client;

import cn.peldarel.adp.lib.network.http.HttpContext;

/**
 * Asked for every URL before it is requested, and told the result of every request.
 */
public interface HostSwitcher {
    String switchUrl(String oriUrl);

    void onHttpResult(HttpContext context);
}
