/*
 * Keeps a tree of drawable nodes, each with optional bitmap frames that have their own durations
 * and a queue of timed steps. Each tick the owner calls update(now) on the root. It picks the
 * current frame from elapsed time, advances the steps and recurses into the children. draw then
 * composes every node's local matrix onto its parent's and multiplies alpha down the tree. A step
 * records its start values only when it begins, so it moves from wherever earlier steps or direct
 * writes to the now fields left the node. isInside runs a point backwards through the same local
 * matrix.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One piece of the stage: a named tree whose children draw over it in the order they were set.
 * Place, scale, rotation and alpha are relative to the parent; images play as frames, and steps
 * (addAnim) move it from the values they start at.
 */
public class MyContent {
	/** easing of the steps that name none: 1 ease in, 2 ease out, any other linear */
	static int allEasing;
	/**
	 * Shared by every instance and never emptied, so one resource id is decoded once and every
	 * node that adds it draws the same Bitmap object.
	 */
	private static final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	/**
	 * Written by running steps and by callers alike; a step overwrites only the properties it
	 * targets, each time update reaches it.
	 */
	public float nowX, nowY, nowScaleX = 1.0f, nowScaleY = 1.0f, nowDegrees;
	/** 0 - 255 */
	public int nowAlpha = 255;
	public boolean visible = true;
	/** true while the steps run */
	public boolean animStartFlag;

	private final Resources res;
	/**
	 * Setting a name again replaces that child but keeps its old place in the iteration order.
	 */
	private final LinkedHashMap<String, MyContent> children = new LinkedHashMap<String, MyContent>();
	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * Same index as images: the display time in ms of each frame.
	 */
	private final ArrayList<Integer> imageTimes = new ArrayList<Integer>();
	/**
	 * frame indexes images; width and height count only while there are no images.
	 */
	private int frame, width, height, basePoint;
	private boolean imageRun, imageLoop;
	private long imageStart;
	private final ArrayList<MyAnim> anims = new ArrayList<MyAnim>();
	private int animIndex;
	private boolean animLoop;
	/**
	 * Finished steps advance this by their own ms rather than jumping to now, so a late tick does
	 * not shift the timing of later steps.
	 */
	private long stepStart;
	private final Matrix matrix = new Matrix();

	MyContent(Resources res) {
		this.res = res;
	}

	/** makes the child of that name and returns it */
	public MyContent set(String name) {
		MyContent child = new MyContent(res);
		children.put(name, child);
		return child;
	}

	public MyContent get(String name) {
		return children.get(name);
	}

	public void addImage(int resId) {
		addImage(resId, 100);
	}

	/** adds a frame shown for ms when the images play */
	public void addImage(int resId, int ms) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // stage pixels are image pixels
			bitmap = BitmapFactory.decodeResource(res, resId, options);
			bitmaps.put(resId, bitmap);
		}
		images.add(bitmap);
		imageTimes.add(ms);
	}

	public void startImage(boolean loop) {
		imageRun = true;
		imageLoop = loop;
		// The frame is worked out again from this start on every update, so it does not depend on
		// how often update runs.
		imageStart = SystemClock.uptimeMillis();
		frame = 0;
	}

	public void stopImage() {
		imageRun = false;
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setHeight(int h) {
		height = h;
	}

	public int getWidth() {
		// With images, the current frame's bitmap gives the size and setWidth has no effect.
		return images.isEmpty() ? width : images.get(frame).getWidth();
	}

	private int getHeight() {
		return images.isEmpty() ? height : images.get(frame).getHeight();
	}

	/** 0: place, scale and rotation refer to the top left corner, 1: to the centre */
	public void setBasePoint(int n) {
		basePoint = n;
	}

	public void addAnim(int ms) {
		anims.add(new MyAnim(ms));
	}

	public MyAnim getAnim(int i) {
		return anims.get(i);
	}

	public void startAnim() {
		startAnim(false);
	}

	public void startAnim(boolean loop) {
		startAnim(loop, SystemClock.uptimeMillis());
	}

	/** runs the steps in turn from startTime on the uptime clock */
	public void startAnim(boolean loop, long startTime) {
		animLoop = loop;
		animIndex = 0;
		stepStart = startTime;
		for (MyAnim a : anims) {
			// Cleared so every step takes its start values afresh, also on a restart.
			a.begun = false;
		}
		// With no steps the flag stays false, so update never reads the empty list; a startTime
		// later than now holds everything still until it is reached.
		animStartFlag = !anims.isEmpty();
	}

	public void stopAnim() {
		animStartFlag = false;
	}

	public void removeAnim() {
		anims.clear();
		animStartFlag = false;
	}

	/** advances the frames and the steps of this content and those under it */
	void update(long now) {
		if (imageRun && !images.isEmpty()) {
			long t = now - imageStart;
			long total = 0;
			for (int ms : imageTimes) {
				total += ms;
			}
			// Looping wraps t into one cycle; total > 0 avoids a remainder by zero. Example: times
			// 100, 100, 200 total 400, so t = 950 becomes 150, which passes frame 0 (150 - 100 =
			// 50) and stops at frame 1.
			if (imageLoop && total > 0) {
				t %= total;
			}
			frame = 0;
			// The last frame is never passed, so a run that is not looping holds on it.
			while (frame < images.size() - 1 && t >= imageTimes.get(frame)) {
				t -= imageTimes.get(frame++);
			}
			// Without looping the run ends once t has gone past the last frame's time; the frame
			// stays where it is.
			imageRun = imageLoop || t < imageTimes.get(frame);
		}
		// Several steps can finish in one tick when much time has passed; each is applied at its
		// end values before the next begins.
		while (animStartFlag && now >= stepStart) {
			MyAnim a = anims.get(animIndex);
			if (!a.begun) {
				a.begin();
			}
			// Example: ms 400, stepStart 1000, now 1100 give f = 0.25; a step of 0 ms or less goes
			// straight to 1.
			float f = a.ms > 0 ? (now - stepStart) / (float) a.ms : 1;
			if (f < 1) {
				a.apply(f);
				break;
			}
			a.apply(1);
			a.begun = false;
			stepStart += a.ms;
			// After the last step the index returns to 0 and the run goes on only when looping;
			// the new round starts from the values the last step left.
			if (++animIndex == anims.size()) {
				animIndex = 0;
				animStartFlag = animLoop;
			}
		}
		for (MyContent child : children.values()) {
			child.update(now);
		}
	}

	/**
	 * Pre-operations act on a point first. In centre mode a point is shifted by half the size,
	 * then scaled, rotated and moved to nowX, nowY. Example: a 100 x 50 image, centre mode, scale
	 * 2, at 300, 200 has its top-left corner at 200, 150. A child's 0, 0 is still this image's
	 * top-left corner.
	 */
	private void local(Matrix m) {
		m.setTranslate(nowX, nowY);
		m.preRotate(nowDegrees);
		m.preScale(nowScaleX, nowScaleY);
		if (basePoint == 1) {
			m.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
		}
	}

	void draw(Canvas canvas, Matrix parent, int parentAlpha, Paint paint) {
		// Clamped to 0-255, then scaled by the parent's alpha with integer division: 128 and 128
		// give 16384 / 255 = 64.
		int alpha = parentAlpha * Math.max(0, Math.min(255, nowAlpha)) / 255;
		// Returning before the children skips the whole subtree of a hidden or fully transparent
		// node.
		if (!visible || alpha == 0) {
			return;
		}
		// setTranslate resets the field, so it is rebuilt each draw; children receive it as their
		// parent.
		local(matrix);
		matrix.postConcat(parent);
		if (!images.isEmpty()) {
			// The paint is shared by the whole tree, so its alpha is set again before every
			// bitmap.
			paint.setAlpha(alpha);
			canvas.drawBitmap(images.get(frame), matrix, paint);
		}
		for (MyContent child : children.values()) {
			child.draw(canvas, matrix, alpha, paint);
		}
	}

	/** whether x, y of the parent's space fall in this content's box */
	boolean isInside(float x, float y) {
		Matrix m = new Matrix();
		Matrix inverse = new Matrix();
		local(m);
		float[] p = {x, y};
		// A hidden node is never hit; a matrix that cannot be inverted, as with a scale of 0,
		// counts as a miss.
		if (!visible || !m.invert(inverse)) {
			return false;
		}
		inverse.mapPoints(p);
		// Only this node's own box counts, not its children's; with no images the box is setWidth
		// by setHeight.
		return p[0] >= 0 && p[1] >= 0 && p[0] < getWidth() && p[1] < getHeight();
	}

	/** one step: where it goes from the values it starts at */
	public class MyAnim {
		private final int ms;
		/**
		 * -1 means the step follows allEasing, read when apply runs.
		 */
		private int easing = -1;
		/**
		 * NaN marks a property the step leaves alone; toY and toScaleY have no mark of their own
		 * and go with toX and toScaleX.
		 */
		private float toX = Float.NaN, toY, toAlpha = Float.NaN, toScaleX = Float.NaN, toScaleY, toDegrees = Float.NaN;
		private float fromX, fromY, fromAlpha, fromScaleX, fromScaleY, fromDegrees;
		private boolean begun;

		MyAnim(int ms) {
			this.ms = ms;
		}

		public void toMove(float x, float y) {
			toX = x;
			toY = y;
		}

		public void toMove(float x, float y, int easing) {
			toMove(x, y);
			// The easing belongs to the whole step, so the last one given applies to every
			// property.
			this.easing = easing;
		}

		public void toAlpha(int a) {
			toAlpha = a;
		}

		public void toAlpha(int a, int easing) {
			toAlpha(a);
			this.easing = easing;
		}

		public void toScale(float sx, float sy) {
			toScaleX = sx;
			toScaleY = sy;
		}

		public void toRotate(float degrees) {
			toDegrees = degrees;
		}

		private void begin() {
			begun = true;
			fromX = nowX;
			fromY = nowY;
			fromAlpha = nowAlpha;
			fromScaleX = nowScaleX;
			fromScaleY = nowScaleY;
			fromDegrees = nowDegrees;
		}

		private void apply(float f) {
			int e = easing < 0 ? allEasing : easing;
			// Example at f = 0.5: ease in gives 0.25, ease out 0.75; both curves keep 0 and 1
			// fixed.
			f = e == 1 ? f * f : e == 2 ? f * (2 - f) : f;
			if (!Float.isNaN(toX)) {
				nowX = fromX + (toX - fromX) * f;
				nowY = fromY + (toY - fromY) * f;
			}
			if (!Float.isNaN(toAlpha)) {
				// Rounded and not clamped here; draw clamps it. From 255 to 0 at f = 0.5 linear
				// gives 127.5, rounded to 128.
				nowAlpha = Math.round(fromAlpha + (toAlpha - fromAlpha) * f);
			}
			if (!Float.isNaN(toScaleX)) {
				nowScaleX = fromScaleX + (toScaleX - fromScaleX) * f;
				nowScaleY = fromScaleY + (toScaleY - fromScaleY) * f;
			}
			if (!Float.isNaN(toDegrees)) {
				nowDegrees = fromDegrees + (toDegrees - fromDegrees) * f;
			}
		}
	}
}
