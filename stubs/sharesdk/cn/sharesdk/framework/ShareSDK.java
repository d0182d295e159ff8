// Stand-in for ShareSDK (served by no registry): a sign-in and share service that cannot reach
// WeChat or QQ from here, so a user request or a share reports onError, unless a test's own call
// to setResult has given it a result to complete with.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();
    static HashMap<String, Object> result;

    /** One platform object per name, kept for later calls. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Tests only: what the next user requests and shares complete with; null makes them fail. */
    public static void setResult(HashMap<String, Object> completeWith) {
        result = completeWith;
    }
}
