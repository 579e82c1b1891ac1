/*
 * Shows a circular progress bar with a percentage badge placed on the ring at the point where the
 * arc ends. Each constructor inflates the child layout first and then reads styled attributes.
 * Those attributes size the container, set the starting percent and fix the radius and delta that
 * badge placement depends on. setPercent reuses radius and delta to move the badge and update the
 * bar, so it only works once construction has finished.
 */
package fenralix.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenralix.app.R;

public class CircleProgressbar extends LinearLayout {
	private RelativeLayout mLayoutContainer;
	private ProgressBar mProgressbar;
	private TextView mTxtBadge;
	
	private int percent;
	private int radius;
	private int delta;
	
	public CircleProgressbar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs);
		initView();
		getAttrs(attrs, defStyleAttr);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		getAttrs(attrs);
	}

	public CircleProgressbar(Context context) {
		super(context);
		initView();
		getAttrs(null);
	}

	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the parent while not attaching gives the inflated root layout params
		// from this LinearLayout; addView then attaches it exactly once.
		View mView = mInflater.inflate(R.layout.circle_progressbar, this, false);
		addView(mView);
		
		mLayoutContainer = (RelativeLayout) mView.findViewById(R.id.layoutContainer);		
		mProgressbar = (ProgressBar) mView.findViewById(R.id.progressLoading);
		mTxtBadge = (TextView) mView.findViewById(R.id.txtBadge);
		
	}
	
	private void getAttrs(AttributeSet attrs){
		TypedArray tArr = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressbar);
		setTypeArray(tArr);
	}
	private void getAttrs(AttributeSet attrs, int defStyleAttr){
		TypedArray tArr = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressbar, defStyleAttr, 0);
		setTypeArray(tArr);
		
	}
	
	private void setTypeArray(TypedArray tArr){
		
		// Attribute indices 1 and 0 are read as width and height, each defaulting to 200dp
		// converted to pixels.
		float pbWidth = tArr.getDimension(1, GlobalFunction.dip2px(getContext(), 200));
		float pbHeight = tArr.getDimension(0, GlobalFunction.dip2px(getContext(), 200));
		// The cast needs the container's params to be LinearLayout.LayoutParams.
		LayoutParams params = (LayoutParams) mLayoutContainer.getLayoutParams();
		params.width = (int) pbWidth;
		params.height = (int) pbHeight;
		mLayoutContainer.setLayoutParams(params);
		
		delta = GlobalFunction.dip2px(getContext(), 21);
		percent = tArr.getInt(2, 0);
		mTxtBadge.setText(percent + "%");
		
		// Only this method sets radius and delta; the Context-only constructor uses the default
		// sizes.
		radius = (int) (pbWidth/2 - delta);
		
		// place the badge on the circle at the end of the progress arc
		int startX = 0;
		int startY = 0;
		
		// The integer division runs before the value becomes a double, so degrees come in whole
		// steps. For example, 30% gives 30%25=5, and 90*5/25 is 18°.
		double degree = 90*(percent%25)/25;
		// The angle runs clockwise from the top, with one quarter of the circle per branch. With
		// radius r, 0% gives (r, 0), the top, and 30% gives (r+r·cos18°, r+r·sin18°), which is
		// 108° around. Values above 100 match no branch and leave the badge at (0, 0).
		if(percent<25) {
			startX = (int) (radius + radius*Math.sin(Math.toRadians(degree)));
			startY = (int) (radius - radius*Math.cos(Math.toRadians(degree)));
		} else if(percent>= 25 && percent<50) {
			startX = (int) (radius + radius*Math.cos(Math.toRadians(degree)));
			startY = (int) (radius + radius*Math.sin(Math.toRadians(degree)));
		} else if(percent>= 50 && percent<75)  {
			startX = (int) (radius - radius*Math.sin(Math.toRadians(degree)));
			startY = (int) (radius + radius*Math.cos(Math.toRadians(degree)));
		} else if(percent>= 75 && percent<100)  {
			startX = (int) (radius - radius*Math.cos(Math.toRadians(degree)));
			startY = (int) (radius - radius*Math.sin(Math.toRadians(degree)));
		} else if(percent == 100){
			startX = (int) (radius + radius*Math.sin(Math.toRadians(0)));
			startY = (int) (radius - radius*Math.cos(Math.toRadians(0)));
		}
		
		// The cast needs the badge to be a child of a RelativeLayout.
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mTxtBadge.getLayoutParams();
		// Adding delta undoes the inset used for the radius, which puts the point back in
		// container coordinates. Subtracting 20dp shifts the badge's top-left corner up and to the
		// left of that point.
		lParams.leftMargin = startX + (int) delta - GlobalFunction.dip2px(getContext(), 20);
		lParams.topMargin = startY + (int) delta - GlobalFunction.dip2px(getContext(), 20);
		mTxtBadge.setLayoutParams(lParams);
		
		mProgressbar.setProgress(percent);
		
		// The TypedArray is returned to the pool here and must not be used after this line.
		tArr.recycle();
	}
	
	/**
	 * Repeats the placement from setTypeArray with the radius and delta stored there. It does not
	 * clamp the value, so a negative percent yields a negative angle and puts the badge
	 * anticlockwise of the top.
	 */
	public void setPercent(final int percent){
		this.percent = percent;
		
		mTxtBadge.setText(percent + "%");
		
		// place the badge on the circle at the end of the progress arc
		int startX = 0;
		int startY = 0;
		
		double degree = 90*(percent%25)/25;
		if(percent<25) {
			startX = (int) (radius + radius*Math.sin(Math.toRadians(degree)));
			startY = (int) (radius - radius*Math.cos(Math.toRadians(degree)));
		} else if(percent>= 25 && percent<50) {
			startX = (int) (radius + radius*Math.cos(Math.toRadians(degree)));
			startY = (int) (radius + radius*Math.sin(Math.toRadians(degree)));
		} else if(percent>= 50 && percent<75)  {
			startX = (int) (radius - radius*Math.sin(Math.toRadians(degree)));
			startY = (int) (radius + radius*Math.cos(Math.toRadians(degree)));
		} else if(percent>= 75 && percent<100)  {
			startX = (int) (radius - radius*Math.cos(Math.toRadians(degree)));
			startY = (int) (radius - radius*Math.sin(Math.toRadians(degree)));
		} else if(percent == 100){
			startX = (int) (radius + radius*Math.sin(Math.toRadians(0)));
			startY = (int) (radius - radius*Math.cos(Math.toRadians(0)));
		}
		
		
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mTxtBadge.getLayoutParams();
		lParams.leftMargin = startX + (int) delta - GlobalFunction.dip2px(getContext(), 20);
		lParams.topMargin = startY + (int) delta - GlobalFunction.dip2px(getContext(), 20);
		mTxtBadge.setLayoutParams(lParams);
		
		mProgressbar.setProgress(percent);
		
	}

	public int getPercent(){
		return percent;
	}
}
