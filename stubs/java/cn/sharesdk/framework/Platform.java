// Stand-in for ShareSDK's Platform (the real one hands the share to WeChat/QQ/Weibo): share()
// keeps what is shared and completes it, posted on the main looper, telling the listener set at
// that time onComplete(platform, 1 (share), empty map). Nothing leaves the device.
// For tests: Platform.lastSharePlatform (the platform's name) and Platform.lastShareParams hold
// the most recent share; ShareParams has getters for what the app sets.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    // The stand-in's own numbering.
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;

    /** The action code the stand-in reports a share with. */
    static final int ACTION_SHARE = 1;

    /** Name of the platform of the latest share (stand-in record for tests). */
    public static volatile String lastSharePlatform;
    /** Parameters of the latest share (stand-in record for tests). */
    public static volatile ShareParams lastShareParams;

    public static class ShareParams {
        private String title;
        private String text;
        private String imagePath;
        private Bitmap imageData;
        private String titleUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public int getShareType() {
            return shareType;
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastSharePlatform = name;
        lastShareParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener current = listener;
                if (current != null) {
                    current.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
