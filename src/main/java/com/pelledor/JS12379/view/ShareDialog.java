/*
 * A dialog pinned to the bottom of the screen, with WeChat, QQ and Weibo buttons and a cancel
 * button, that shares through ShareSDK. Callers set the title, text, link, image Uri or bitmap,
 * and the mode. On each click, onClick reads the mode and passes the chosen platform name to
 * shareImage or shareLink. Each of these builds the share parameters, calls share, and then
 * attaches a listener that closes the dialog on completion, error or cancel.
 */
package com.pelledor.JS12379.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelledor.JS12379.R;

import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The default link, replaced by setLink; shareLink puts it in the Weibo text, or in the URL
     * fields for the other platforms.
     */
    private String webPageUrl="http://www.share-site.example/shcy/share";
    private String title="江苏省突发事件预警";
    private String text="分享应用";
    private Uri picUrl;
    private Bitmap bm;
    /**
     * Only these two values do anything; with any other mode, onClick ignores every button, cancel
     * included.
     */
    public final static int MODE_PIC=1;
    public final static int MODE_LINK=2;
    private int shareMode=MODE_PIC;
    TextView share_weixin,share_QQ,share_Wb,tv_cancel;
    /**
     * Leaves bm null, so an image share with no Uri set sends null image data until setBitmap is
     * called.
     */
    public ShareDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context=context;
    }

    public ShareDialog(@NonNull Context context,Bitmap bm) {
        super(context, R.style.MyDialog);
        this.context=context;
        this.bm=bm;
    }
    public void setShareMode(int mode){
        shareMode=mode;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog runs onCreate when it is first shown or created, so the button fields are null
        // before then.
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setContentView(LayoutInflater.from(context).inflate(
                R.layout.layout_share, null));
        // Anchors the window to the bottom at full width and content height; zeroing the decor
        // view's padding lets it reach the screen edges.
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.gravity= Gravity.BOTTOM;
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        share_weixin=(TextView)findViewById(R.id.share_weixin);
        share_QQ=(TextView)findViewById(R.id.share_QQ);
        share_Wb=(TextView)findViewById(R.id.share_Wb);
        tv_cancel=(TextView)findViewById(R.id.tv_cancel);
        share_weixin.setOnClickListener(this);
        share_QQ.setOnClickListener(this);
        share_Wb.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);


    }
    @Override
    public void onClick(View v) {
        // The mode is read on each click, so setShareMode takes effect even while the dialog is
        // showing.
        if(shareMode==MODE_PIC){
            switch (v.getId()){
                case R.id.share_weixin:
                    shareImage(Wechat.NAME);
                    break;
                case R.id.share_QQ:
                    shareImage(QQ.NAME);
                    break;
                case R.id.share_Wb:
                    shareImage(SinaWeibo.NAME);
                    break;
                case R.id.tv_cancel:
                    cancel();
                    break;
            }
        }else if(shareMode==MODE_LINK){
            switch (v.getId()){
                case R.id.share_weixin:
                    shareLink(Wechat.NAME);
                    break;
                case R.id.share_QQ:
                    shareLink(QQ.NAME);
                    break;
                case R.id.share_Wb:
                    shareLink(SinaWeibo.NAME);
                    break;
                case R.id.tv_cancel:
                    cancel();
                    break;
            }
        }
    }
    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument picks this method, which sets the
     * share title and leaves the window title unchanged.
     */
    public void setTitle(String title){
        this.title=title;
    }
    public void setText(String text){
        this.text=text;
    }
    public void setBitmap(Bitmap bm){
        this.bm=bm;
    }

    /**
     * Only the Uri's path part is passed to ShareSDK, as a local image path.
     */
    public void setImage(Uri imageUrl){
        this.picUrl=imageUrl;
    }
    public void setLink(String webPageUrl){
        this.webPageUrl=webPageUrl;
    }

    private void shareLink(String platformName) {
        Platform platform= ShareSDK.getPlatform(platformName);
        // Weibo gets the link appended to the text and is sent as an image share, with a picture
        // only if a Uri was set. Other platforms get the link as both title URL and page URL in a
        // webpage share.
        if(platformName.equals(SinaWeibo.NAME)){
            Platform.ShareParams shareParams= new Platform.ShareParams();
            shareParams.setTitle(title);
            shareParams.setText(text+webPageUrl);
            if(picUrl!=null)
                shareParams.setImagePath(picUrl.getPath());
            shareParams.setShareType(Platform.SHARE_IMAGE);
            platform.share(shareParams);

        }else{
            Platform.ShareParams shareParams= new Platform.ShareParams();
            shareParams.setTitle(title);
            shareParams.setText(text);
            if(picUrl!=null)
                shareParams.setImagePath(picUrl.getPath());
            shareParams.setTitleUrl(webPageUrl); // 标题的超链接
            shareParams.setUrl(webPageUrl);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            platform.share(shareParams);
        }
        // The listener is attached after share is called; success, error and user cancel each
        // dismiss the dialog.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                cancel();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                cancel();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                cancel();
            }
        });
    }
    /**
     * Sends the picture set by setImage, or else the bitmap given to the constructor or setBitmap.
     * The Weibo and other branches send identical parameters.
     */
    private void shareImage(String platformName) {
        // ShareSDK looks the platform up by its registered name, passed in from onClick.
        Platform platform= ShareSDK.getPlatform(platformName);
        if(platformName.equals(SinaWeibo.NAME)){
            Platform.ShareParams shareParams= new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_IMAGE);
            if(picUrl!=null)
                shareParams.setImagePath(picUrl.getPath());
            else
                shareParams.setImageData(bm);
            platform.share(shareParams);

        }else{
            Platform.ShareParams shareParams= new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_IMAGE);
            if(picUrl!=null)
                shareParams.setImagePath(picUrl.getPath());
            else
                shareParams.setImageData(bm);
            platform.share(shareParams);
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                cancel();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                cancel();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                cancel();
            }
        });
    }
}
