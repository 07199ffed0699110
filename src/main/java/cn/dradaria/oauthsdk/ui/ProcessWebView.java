/*
 * A WebView that draws its own thin horizontal progress bar over the page while it loads. The
 * constructor builds a red bar 20 pixels tall, adds it as a child view, and installs
 * ProgressWebChromeClient. That client shows and advances the bar as progress reports arrive and
 * hides it at 100. onScrollChanged moves the bar to the current scroll offset, so it stays at the
 * visible top edge instead of scrolling away with the content.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

@SuppressLint("RtlHardcoded")
public class ProcessWebView extends WebView {
    private ProgressBar progressBar;

    public ProcessWebView(Context context) {
        super(context);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 20, 0, 0));

        // The ClipDrawable reveals the red colour from the left in proportion to the level that
        // ProgressBar sets from progress, so progress 40 fills the left 40 percent.
        Drawable drawable = new ClipDrawable(new ColorDrawable(Color.RED), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);

        setWebChromeClient(new ProgressWebChromeClient());
    }

    public class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                // A bar hidden by an earlier 100 is shown again when a new load reports progress.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;

        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
