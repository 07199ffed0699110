/*
 * A LinearLayout that switches between three states: a spinning loading image, a failure message
 * with an icon and an optional refresh button, or hidden. Each show or hide method sets the
 * visibility of the inflated children and the loading flag together. The flag makes onTouchEvent
 * consume touches only while the loading state is shown. Text, icons, background and the refresh
 * click handler can be changed through setters at any time.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

public class LoadingView extends LinearLayout {

	private LinearLayout rootLayout;
	private ImageView loadingImage;
	private TextView failedText;
	private Button refreshButton;
	/**
	 * True only between showLoading and the next show-failed or hide call.
	 */
	private boolean loading;
	private Context context;

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// With attachToRoot true, inflate returns the root passed in, so rootLayout is this view
		// itself and the layout's children become its children.
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
		loadingImage = (ImageView) rootLayout.findViewById(R.id.process);
		failedText = (TextView) rootLayout.findViewById(R.id.failed);
		Drawable drawable = this.context.getResources().getDrawable(R.drawable.ns_no_content);
		// setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
		// are set to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		failedText.setCompoundDrawables(null, drawable, null, null);
		refreshButton = (Button) rootLayout.findViewById(R.id.refresh);
		this.setOrientation(VERTICAL);
	}

	public boolean isLoading() {
		return loading;
	}

	public void showFailedMessageRes(int resid) {
		showFailedMessage(AppContext.getContext().getString(resid));
	}

	/**
	 * Shows the failure text with the default icon and no refresh button; that icon replaces any
	 * set through setFailedImage.
	 */
	public void showFailedMessage(String message) {
		showFailedView();
		failedText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
		failedText.setText(message);
		// showFailedView has just made the button visible, so hiding it has to come after that
		// call.
		refreshButton.setVisibility(View.GONE);
		loading = false;
	}

	public void showFailedView() {
		setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		failedText.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		loading = false;
	}

	/**
	 * Unlike showFailedMessage, this keeps the refresh button visible and the current icon.
	 */
	public void showFailedWithText(String message){
		showFailedView();
		failedText.setText(message);
		loading = false;
	}

	public void hide() {
		// Stops the rotation started by showLoading before the view goes away.
		loadingImage.clearAnimation();
		this.setVisibility(View.GONE);
		loading = false;
	}

	public void showLoading() {
		failedText.setVisibility(View.GONE);
		// A new rotation animation is loaded on each call.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
		loadingImage.startAnimation(animation);
		loadingImage.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		loading = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true while loading consumes touches that reach this view; otherwise they pass
		// on.
		if (isLoading()) {
			return true;
		}
		return false;
	}

	public void setBackground(int resid) {
		// rootLayout is this view, so this sets its own background; this int overload sits beside
		// View.setBackground(Drawable).
		rootLayout.setBackgroundResource(resid);
	}

	public void setFailedImage(int resid) {
		 Drawable drawable = context.getResources().getDrawable(resid);
		 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		 failedText.setCompoundDrawables(null, drawable, null, null);
	}

	public void setLoadingImage(int resId) {
		loadingImage.setImageResource(resId);
	}

	public void setRefreshClick(OnClickListener onClickListener) {
		refreshButton.setOnClickListener(onClickListener);
	}

	public void setText(int resid) {
		failedText.setText(resid);
	}

	public void setText(String message) {
		failedText.setText(message);
	}

}
