/*
 * EditText that shows a drawn clear mark in its right compound-drawable slot while it holds text.
 * A TextWatcher refreshes the mark after every change, and onTouchEvent empties the text when a
 * finger lifts inside the strip the mark occupies. The mark is a private Drawable painting a grey
 * disc with a white cross, sized once in init from a dp constant.
 */
package com.ixlador.Lyra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除标记，点击标记清空内容
 */
public class ClearEditText extends EditText {

	/** 清除标记的大小（dp） */
	private static final float CLEAR_SIZE_DP = 18;

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 18 dp at density 2.0 gives 36.5, cast to 36 px; bounds must be set here because
		// setCompoundDrawables draws with the drawable's existing bounds.
		int size = (int) (CLEAR_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		clearDrawable = new ClearDrawable();
		clearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// The super constructor may already have set text from XML before the watcher existed, so
		// the mark is synced once here.
		updateClearIcon();
	}

	/**
	 * 有内容时显示清除标记
	 */
	private void updateClearIcon() {
		if (clearDrawable == null) {
			return;
		}
		boolean visible = getText() != null && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right slot is swapped.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
				drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The hit strip lies between where the total right padding starts and where the plain
			// right padding starts, i.e. the mark plus its drawable padding; width 300, total
			// right padding 50 and right padding 10 accept x from 250 to 290.
			boolean touched = x >= getWidth() - getTotalPaddingRight()
					&& x <= getWidth() - getPaddingRight();
			if (touched) {
				setText("");
			}
		}
		// The event is passed on after a clear too, so the normal cursor and focus handling still
		// runs.
		return super.onTouchEvent(event);
	}

	/**
	 * 灰色圆底加白色叉
	 */
	private static class ClearDrawable extends Drawable {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// Half the shorter side keeps the disc inside the bounds; the cross arms reach 40% of
			// the radius from the centre and are 20% of it thick.
			float r = Math.min(b.width(), b.height()) / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFCCCCCC);
			canvas.drawCircle(cx, cy, r, paint);
			float d = r * 0.4f;
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(r * 0.2f);
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Translucent because the corners outside the disc stay transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}

}
