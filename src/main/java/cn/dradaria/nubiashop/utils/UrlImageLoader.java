/*
 * Extends the universal image loader's ImageLoader so that image URIs may be paths relative to the
 * shop CDN. All ten displayImage overloads pass the URI through resolveUrl and then delegate to
 * the matching superclass overload. Options, listeners and targets are forwarded as given.
 * ImageCacheManager initialises this singleton before handing it out.
 */
package cn.dradaria.nubiashop.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import app.endpoint.ShopEndpoints;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class UrlImageLoader extends ImageLoader {
    protected UrlImageLoader() {
        super();
    }
    
    /**
     * Null or empty values, and anything starting with "http" (which also covers https), pass
     * through unchanged. Any other value is appended directly to the CDN base with no slash added,
     * so "img/a.png" becomes the base followed by "img/a.png".
     */
    private String resolveUrl(String relativeUrl) {
        if (TextUtils.isEmpty(relativeUrl)) {
            return relativeUrl;
        }
        if (relativeUrl.startsWith("http")) {
            return relativeUrl;
        }
        return ShopEndpoints.getCdnBaseUrl() + relativeUrl;
    }
    
    /**
     * The instance is created lazily by getInstance. The protected constructor limits direct
     * construction to this package and subclasses.
     */
    private static UrlImageLoader instance;
    public static UrlImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new UrlImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {
        super.displayImage(resolveUrl(uri), imageView);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        super.displayImage(resolveUrl(uri), imageView, options);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        super.displayImage(resolveUrl(uri), imageView, options, listener);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        super.displayImage(resolveUrl(uri), imageView, options, listener, progressListener);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        super.displayImage(resolveUrl(uri), imageView, listener);
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware) {
        super.displayImage(resolveUrl(uri), imageAware);
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options) {
        super.displayImage(resolveUrl(uri), imageAware, options);
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        super.displayImage(resolveUrl(uri), imageAware, options, listener);
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        super.displayImage(resolveUrl(uri), imageAware, options, listener, progressListener);
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware, ImageLoadingListener listener) {
        super.displayImage(resolveUrl(uri), imageAware, listener);
    }
}
