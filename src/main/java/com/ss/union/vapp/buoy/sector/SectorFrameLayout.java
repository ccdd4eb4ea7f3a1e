/*
 * Animates every child except a designated main view outward along fixed angles around it and back
 * again, with a fade. toggle picks expand or collapse from the expanded flag, which changes only
 * when an animation set ends, so the flag lags behind any running animation. expand shows the
 * items and moves them from a quarter of their offset to the full offset; collapse runs the
 * reverse and hides them at the end.
 */
package com.ss.union.vapp.buoy.sector;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.ss.union.gamecommon.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SectorFrameLayout extends RelativeLayout {
	public SectorFrameLayout(@NonNull Context context) {
		super(context);
	}
	public SectorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	public SectorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private boolean expanded = false;
	private boolean directionRight = true;

	private View mainView;
	private SectorListener listener;

	/**
	 * Keeps children in index order and skips the main view; if setMainView was never called,
	 * mainView is null and every child is included. The index in this list picks each item's
	 * angle.
	 */
	private List<View> getCollapseViews() {
		List<View> views = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) != mainView)
				views.add(getChildAt(i));
		return views;
	}

	/**
	 * Set this before expand or collapse, otherwise the main view itself is animated as a fan
	 * item.
	 */
	public void setMainView(View mainView) {
		this.mainView = mainView;
	}

	public void toggle() {
		if (expanded)
		{
			// 50 is a distance in dp; it is converted to pixels per axis through DensityUtils.
			collapse(50);
		}
		else
		{
			expand(50);
		}
	}

	/**
	 * Hides the fan items at once, with no animation and no listener call; their translation and
	 * alpha stay as they are until the next expand sets its own start values.
	 */
	public void reset() {
		expanded = false;
		setViewsVisibility(getCollapseViews(), View.GONE);
	}

	private void setViewsVisibility(List<View> views, int visibility) {
		for (View v: views)
		{
			v.setVisibility(visibility);
		}
	}

	//设置左侧或右侧的展开动画
	public void setDirectionRight(boolean directionRight) {
		this.directionRight = directionRight;
	}

	//展开时小球角度和translation计算
	public void expand(int distance) {
		// Items are made visible first so they can be seen while fading in from alpha 0.
		final List<View> views = getCollapseViews();
		setViewsVisibility(views, View.VISIBLE);
		for (int i = 0; i < views.size(); i++) {
			AnimatorSet animatorSet = new AnimatorSet();
			// The default angle is 20 degrees plus 40 per index, so i=2 gives 100 and i=3 gives
			// 140. The negated sine makes translationY negative, which moves items up; at 100
			// degrees ratioX is about +0.17 and ratioY about -0.98.
			double fanAngle = Math.PI / 9 * (1 + (i * 2));
			double ratioX = -Math.cos(fanAngle);
			double ratioY = -Math.sin(fanAngle);
			// The first two items get fixed angles instead. For the right direction, 1 degree
			// sends item 0 almost straight left (ratioX about -1) and 80 degrees sends item 1
			// nearly straight up; the left direction uses 181 and 104, so item 0 goes almost
			// straight right.
			if (directionRight) {
				if (i == 0) {
					ratioX = -Math.cos(Math.PI / 180 * 1);
					ratioY = -Math.sin(Math.PI / 180 * 1);
				} else if (i == 1) {
					ratioX = -Math.cos(Math.PI / 180 * 80);
					ratioY = -Math.sin(Math.PI / 180 * 80);
				}
			} else {
				if (i == 0) {
					ratioX = -Math.cos(Math.PI / 180 * 181);
					ratioY = -Math.sin(Math.PI / 180 * 181);
				} else if (i == 1) {
					ratioX = -Math.cos(Math.PI / 180 * 104);
					ratioY = -Math.sin(Math.PI / 180 * 104);
				}
			}
			// If dpToPx(50) returns 100, item 0 on the right ends near translationX -100 and
			// starts at -25.
			double finalX = ratioX * dpToPx(distance);
			double finalY = ratioY * dpToPx(distance);
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(views.get(i), "translationX", (float) (finalX * 0.25), (float) finalX),
					ObjectAnimator.ofFloat(views.get(i), "translationY", (float) (finalY * 0.25), (float) finalY),
					ObjectAnimator.ofFloat(views.get(i), "alpha", 0, 1).setDuration(300));
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.setDuration(300).setStartDelay(20);
			animatorSet.start();
			// Each item's set ends separately, so expanded is set and onExpanded is called once
			// per fan item, not once overall.
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					expanded = true;
					if (listener != null)
					{
						listener.onExpanded();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	//折叠时小球角度和translation计算
	public void collapse(int distance) {
		// Visibility is not changed here; items move from their full offset back to a quarter of
		// it while fading to 0 over 200 ms.
		final List<View> views = getCollapseViews();
		for (int i = 0; i < views.size(); i++) {
			AnimatorSet animatorSet = new AnimatorSet();
			double fanAngle = Math.PI / 9 * (1 + (i * 2));
			double ratioX = -Math.cos(fanAngle);
			double ratioY = -Math.sin(fanAngle);
			if (directionRight) {
				if (i == 0) {
					ratioX = -Math.cos(Math.PI / 180 * 1);
					ratioY = -Math.sin(Math.PI / 180 * 1);
				} else if (i == 1) {
					ratioX = -Math.cos(Math.PI / 180 * 80);
					ratioY = -Math.sin(Math.PI / 180 * 80);
				}
			} else {
				if (i == 0) {
					ratioX = -Math.cos(Math.PI / 180 * 181);
					ratioY = -Math.sin(Math.PI / 180 * 181);
				} else if (i == 1) {
					ratioX = -Math.cos(Math.PI / 180 * 104);
					ratioY = -Math.sin(Math.PI / 180 * 104);
				}
			}
			double finalX = ratioX * dpToPx(distance);
			double finalY = ratioY * dpToPx(distance);
			animatorSet.playTogether(ObjectAnimator.ofFloat(views.get(i), "translationX", (float) finalX, (float) (finalX * 0.25)),
					ObjectAnimator.ofFloat(views.get(i), "translationY", (float) finalY, (float) (finalY * 0.25)),
					ObjectAnimator.ofFloat(views.get(i), "alpha", 1, 0).setDuration(200));
			animatorSet.setDuration(200);
			animatorSet.start();
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Every set that ends hides the whole list, so with several items the hiding
					// and the onCollapsed call happen once per item.
					setViewsVisibility(views, View.GONE);
					expanded = false;
					if (listener != null) {
						listener.onCollapsed();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	public void setListener(SectorListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Takes dp and returns whole pixels as computed by DensityUtils for this view's context.
	 */
	private int dpToPx(int dp) {
		return DensityUtils.dp2px(getContext(), dp);
	}

	/**
	 * With only the main view as a child there are no animation sets, so neither callback is
	 * called.
	 */
	public interface SectorListener {
		void onExpanded();
		void onCollapsed();
	}
}
