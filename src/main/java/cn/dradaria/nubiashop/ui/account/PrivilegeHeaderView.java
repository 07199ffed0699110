/*
 * Draws a horizontally scrolling row of benefit cells above a growth-value scale, and keeps the
 * enlarged cell in step with a ViewPager. Nothing is built until setParam supplies the member
 * data, start index and rank widths; it then builds the row and requests a draw. setPager must be
 * called before any cell is tapped. A tap scales the chosen cell, scrolls it to the centre and
 * moves the pager, while the pager's scrolling feeds updateScale to blend the scale of two
 * neighbouring cells; the clickPending flag keeps these two paths apart.
 */
package cn.dradaria.nubiashop.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MemberCenter;

public class PrivilegeHeaderView extends HorizontalScrollView {

	/**
	 * Width in pixels of each cell and of one scroll step; it is static, so every instance shares
	 * it.
	 */
	public static int itemWidth = 300;
	private int cellHeight = 300;
	private int containerHeight = 300;

	private int selectedIndex = 0;
	private Paint paint;

	private Context context;

	private float maxScaleX = 1.5f;
	private float maxScaleY = 1.5f;

	/**
	 * Set by updateScale and selectItem to the cells currently being grown and shrunk.
	 */
	private View focusedItem;
	private View otherItem;

	private MemberCenter memberCenter;
	
	private LinearLayout itemContainer;
	
	// HorizentalScrollView包含的唯一一个容器
	private LinearLayout container;
	
	private ViewPager viewPager;

	/**
	 * Set by a tap and cleared by setSelectedIndex; while it is true, updateScale leaves the
	 * scales alone, so the pager's own scroll cannot undo the tap's scaling.
	 */
	private boolean clickPending = false;

	/**
	 * Spacing between rank markers, counted in cell widths; onDraw reads one entry for each member
	 * rank.
	 */
	private int[] rankWidths;

	public PrivilegeHeaderView(Context context) {
		super(context);

		this.context = context;
	}

	public PrivilegeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public PrivilegeHeaderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	private void scrollToSelected() {
		// Posted so the scroll runs after layout; because of the container padding, cell i sits
		// centred when scrollX is i * itemWidth.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(selectedIndex * itemWidth, 0);
			}
		});
	}

	private void bindIconClick(final int position, RelativeLayout relativeLayout) {

		// 图片图标
		ImageView iconImageView = (ImageView) relativeLayout.findViewById(R.id.icon);
		iconImageView.setVisibility(View.VISIBLE);
		
		iconImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScrollTo(position * itemWidth, 0);
				// Must run before selectedIndex is changed below, because selectItem shrinks the
				// cell at the old index and does nothing if the two indices are equal.
				selectItem(position);
				clickPending = true;
				viewPager.setCurrentItem(position);
				selectedIndex = position;
			}
		});
	}
	
	private void bindTextItem(final int position, RelativeLayout relativeLayout) {
		
		// 文字图标
		TextView iconText = (TextView) relativeLayout.findViewById(R.id.text);
		// The cell position doubles as the index into the benefits list, so cells and benefits
		// match one to one.
		iconText.setText(memberCenter.getBenefits().get(position).getTitle());
		iconText.setVisibility(View.VISIBLE);
		
		iconText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScrollTo(position * itemWidth, 0);
				// Same order as in the icon handler: scale against the old index first, then
				// record the new one.
				selectItem(position);
				clickPending = true;
				viewPager.setCurrentItem(position);
				selectedIndex = position;
			}
		});
		
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @return 返回屏幕宽度（像素）
	 */
	private int getAndroiodScreenProperty() {
		// This is the full display width, not this view's width; it is used to centre the first
		// and last cells.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		return  dm.widthPixels;
	}

	@SuppressLint("NewApi")
	private View createItemView(final int position) {
		RelativeLayout relativeLayout = (RelativeLayout) inflate(context,	R.layout.privilege_header_item, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, cellHeight);
		relativeLayout.setLayoutParams(params);
		
		// An empty listener still makes the cell clickable, so taps on its background are consumed
		// here rather than passed on.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击时，不做处理
			}
		});
		
		bindTextItem(position, relativeLayout);
		bindIconClick(position, relativeLayout);

		return relativeLayout;
	}

	@SuppressLint("NewApi")
	private void initView() {
		// 不处理所有的touch事件
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so HorizontalScrollView's own
				// scrolling still handles it.
				return false;
			}
		});

		setOverScrollMode(OVER_SCROLL_NEVER);

		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(10);

		// container相当于每次选好一个后，添加到HorizentalScrollView的唯一的一个子LinearLayout
		container = createContainer();
		addView(container);

		selectItem(selectedIndex);
		scrollToSelected();
	}
	
	private LinearLayout createContainer() {
		
		itemContainer = new LinearLayout(context);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, containerHeight);
		itemContainer.setLayoutParams(params);
		
		// Padding each side by half the screen minus half a cell lets the first and last cells
		// reach the centre; for example, a 1080-pixel screen and 300-pixel cells give 540 - 150 =
		// 390 pixels.
		int margin = getAndroiodScreenProperty()/2 - itemWidth/2;
		itemContainer.setPadding(margin, 0, margin, 0);
		for (int i = 0; i < memberCenter.getBenefits().size(); i++) {
			itemContainer.addView(createItemView(i));
		}
		
		return itemContainer;
	}

	@SuppressLint("NewApi")
	protected void updateScale(float positionOffset, int position, int moveFrom) {
		// 点击的情况下不做scale改变
		if (clickPending) {
			return;
		}
		
		// A moveFrom of 1 pairs the cell at position with the next one; any other value pairs
		// position - 1 with position.
		if (moveFrom == 1) {
			focusedItem = itemContainer.getChildAt(position);
			otherItem = itemContainer.getChildAt(position + 1);
		} else {
			focusedItem = itemContainer.getChildAt(position - 1);
			otherItem = itemContainer.getChildAt(position);
		}

		// The focused cell shrinks from the maximum by the offset while the other grows from 1; an
		// offset of 0.3 gives 1.2 and 1.3. Each guard skips an update that would reach 1 or the
		// maximum.
		if (maxScaleX - positionOffset > 1)
			focusedItem.setScaleX(maxScaleY - positionOffset);
		if (maxScaleY - positionOffset > 1)
			focusedItem.setScaleY(maxScaleY - positionOffset);

		if ((1 + positionOffset) < maxScaleX)
			otherItem.setScaleX(1 + positionOffset);
		if ((1 + positionOffset) < maxScaleY)
			otherItem.setScaleY(1 + positionOffset);
	}

	@SuppressLint("NewApi")
	public void selectItem(int position) {
		if (position == selectedIndex) {
			return;
		}

		// Scales are swapped only when position names an existing cell; requestLayout runs in
		// either case.
		if (position + 1 <= itemContainer.getChildCount()) {
			focusedItem = itemContainer.getChildAt(position);
			otherItem = itemContainer.getChildAt(selectedIndex);

			focusedItem.setScaleX(maxScaleX);
			focusedItem.setScaleY(maxScaleY);

			otherItem.setScaleX(1.0f);
			otherItem.setScaleY(1.0f);
		}

		requestLayout();
	}

	public void setSelectedIndex(int index) {
		// Lets pager-driven scaling resume and records the index without changing any scale.
		clickPending = false;
		selectedIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(memberCenter == null) {
			return;
		}
		
		// startX is the left edge of the first cell and endX the right edge of the last one, both
		// matching the padding from createContainer.
		int startX = 0 + (getAndroiodScreenProperty()/2 - itemWidth/2);
		int endX = getAndroiodScreenProperty()/2 - itemWidth/2 + itemContainer.getChildCount() * itemWidth;

		paint.setColor(Color.RED);
		canvas.drawCircle(startX, 50, 20, paint);
		canvas.drawText("0牛气值", startX - 20, 30, paint);
		// The red line spans the whole track first; the black line drawn next covers the part
		// beyond the member's progress.
		canvas.drawLine(startX - 10, 50, endX, 50, paint);
		
		paint.setColor(Color.BLACK);
		
		// memberRankId counts from one. The position moves one rank further unless it is already
		// the last, so the red part reaches the next rank's marker; for example, rank id 2 of 4
		// ranks gives position 2 and a length of rankWidths[0] + rankWidths[1] + rankWidths[2]
		// cells.
		int currentRankPosition = memberCenter.getMember().getMemberRankId() - 1;
		if(currentRankPosition < memberCenter.getMemberRanks().size() -1) {
			currentRankPosition = currentRankPosition + 1;
		}
		
		int currentRank = 0;
		for(int i=0; i <= currentRankPosition; i++) {
			currentRank += rankWidths[i];
		}
		currentRank = currentRank * itemWidth;
		
		canvas.drawLine(currentRank + startX, 50, endX, 50, paint);
		
		for (int i = 0; i < memberCenter.getMemberRanks().size(); i++) {
			// Markers for ranks below the member's rank id are red and the rest black; startX
			// keeps adding up, so marker i sits at the sum of rankWidths[0..i] cells.
			if(memberCenter.getMemberRanks().get(i).getRank() < memberCenter.getMember().getMemberRankId()) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLACK);
			}
			
			startX = startX + rankWidths[i] * itemWidth;
			
			canvas.drawCircle(startX, 50, 20, paint);
			canvas.drawText(memberCenter.getMemberRanks().get(i).getGrowth() + "牛气值", startX - 20, 30, paint);
		}
		
	}

	@Override
	protected void onScrollChanged(int horStart, int ver, int horOldStart,
			int oldVer) {
		super.onScrollChanged(horStart, ver, horOldStart, oldVer);
	}

	public void setPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * Must run before any tap or scale update, since those read the data and cell row set up here.
	 */
	public void setParam(MemberCenter memberCenter, int selectedIndex, int[] rankWidths) {
		this.memberCenter = memberCenter;
		this.selectedIndex = selectedIndex;
		this.rankWidths = rankWidths;
		
		initView();
		postInvalidate();
	}
	
}
