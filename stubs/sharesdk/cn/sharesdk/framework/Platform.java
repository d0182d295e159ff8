// Stand-in for ShareSDK's Platform (served by no registry); see ShareSDK.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Does nothing in this stub; in ShareSDK it switches sign-in through the installed client app
     * off or on.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Keeps no account, so nothing is cleared; ShareSDK's version removes the stored
     * authorization.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and fetches the user's fields. */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        lastShare = params;
        answer(ACTION_SHARE);
    }

    /** What the last share asked for. */
    public ShareParams getLastShare() {
        return lastShare;
    }

    private void answer(int action) {
        if (listener == null) {
            return;
        }
        if (ShareSDK.result == null) {
            listener.onError(this, action, new IllegalStateException(name + " can't be reached"));
        } else {
            listener.onComplete(this, action, ShareSDK.result);
        }
    }

    public static class ShareParams {
        private String title, url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
