/*
 * Runs a live wallpaper engine around a MyContent root. The subclass builds the stage in
 * startAction. While the engine is visible, drawFrame updates the tree, calls roopAction, draws,
 * and reposts itself on the main looper after 33 ms. The stage is scaled to cover the surface, and
 * its overflow is split across by xOffset, or previewX in preview, and down by margin. touch
 * applies the inverse of that transform, so touchAction gets stage pixels. Showing the engine
 * calls trialFunc if setTrial was called, then reStartAction, and restarts the frame chain; hiding
 * or destroying it stops the chain.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/** A live wallpaper whose engine draws a stage of MyContent, scaled to the surface, frame by frame. */
public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		public Context myContext;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		/**
		 * One Runnable instance, so removeCallbacks can always cancel the pending frame.
		 */
		private final Runnable frameRunner = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private MyContent root;
		private SharedPreferences prefs;
		private SurfaceHolder holder;
		private int width, height, bgColor = Color.BLACK;
		/**
		 * Stage size starts at 1 so scale() does not divide by zero before setViewSize; margin and
		 * previewX of 0.5 centre the stage.
		 */
		private float stageWidth = 1, stageHeight = 1, margin = 0.5f, previewX = 0.5f, xOffset = 0.5f, yOffset;
		private boolean running, trial;
		private long lastTime;

		public MyEngine(Context context) {
			myContext = context;
			// The root exists before onCreate, so startAction can add children to it.
			root = new MyContent(context.getResources());
		}

		/** builds the stage, once */
		public abstract void startAction();

		/** the wallpaper is shown on a surface of that size */
		public abstract void reStartAction(int width, int height);

		/** each frame, after the contents moved */
		public abstract void roopAction(long time, long erapsedtime, float xOffset, float yOffset);

		/** action 0 a press, 1 a drag, 3 a tap on the home screen; x, y on the stage */
		public abstract void touchAction(int action, int xPixel, int yPixel);

		public abstract void prefChangeAction(String key);

		public abstract String prefName();

		/** called each time the wallpaper is shown, after setTrial() */
		public abstract void trialFunc();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			prefs = myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Called after the preferences are ready, so startAction can read them.
			startAction();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
			super.onSurfaceChanged(surfaceHolder, format, w, h);
			holder = surfaceHolder;
			width = w;
			height = h;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Any pending frame is dropped first, so a quick hide and show never leaves two frame
			// chains running.
			handler.removeCallbacks(frameRunner);
			running = visible;
			if (visible) {
				if (trial) {
					trialFunc();
				}
				// width and height are 0 until onSurfaceChanged has come.
				reStartAction(width, height);
				// Resetting lastTime keeps the hidden time out of the first elapsed time passed to
				// roopAction.
				lastTime = SystemClock.uptimeMillis();
				drawFrame();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onDestroy() {
			running = false;
			handler.removeCallbacks(frameRunner);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			prefChangeAction(key);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			// Lifting the finger is not passed on.
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				touch(action == MotionEvent.ACTION_DOWN ? 0 : 1, event.getX(), event.getY());
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (WallpaperManager.COMMAND_TAP.equals(action)) {
				touch(3, x, y);
			}
			return null;
		}

		private void touch(int action, float x, float y) {
			// Example: surface 1080 x 1920, stage 800 x 1280 give scale max(1.35, 1.5) = 1.5, a
			// 1200 px wide stage, left = -120 * 0.5 = -60 at xOffset 0.5, top 0. A touch at x 540
			// becomes (540 + 60) / 1.5 = 400, the stage's middle.
			touchAction(action, (int) ((x - left()) / scale()), (int) ((y - top()) / scale()));
		}

		private float scale() {
			// The larger ratio makes the stage cover the whole surface, cropping the side that
			// overflows.
			return Math.max(width / stageWidth, height / stageHeight);
		}

		private float left() {
			// width - stageWidth * scale() is never positive, so an offset of 0 to 1 slides the
			// stage left by that fraction of its overflow.
			return (width - stageWidth * scale()) * (isPreview() ? previewX : xOffset);
		}

		private float top() {
			return (height - stageHeight * scale()) * margin;
		}

		private void drawFrame() {
			// Dropping the pending frame lets onVisibilityChanged call this directly without
			// doubling the chain.
			handler.removeCallbacks(frameRunner);
			if (!running) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			// The tree moves before roopAction, so roopAction sees this tick's step values and may
			// change them before they are drawn.
			root.update(now);
			roopAction(now, now - lastTime, xOffset, yOffset);
			lastTime = now;
			// Without a holder or a canvas the frame is not drawn, but the chain still goes on.
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(bgColor);
				Matrix m = new Matrix();
				m.setScale(scale(), scale());
				// Scale then translate: the same transform that touch undoes.
				m.postTranslate(left(), top());
				root.draw(canvas, m, 255, paint);
				holder.unlockCanvasAndPost(canvas);
			}
			handler.postDelayed(frameRunner, 33);
		}

		public MyContent set(String name) {
			return root.set(name);
		}

		public MyContent get(String name) {
			return root.get(name);
		}

		public void unsetAll() {
			// The old tree is dropped; decoded bitmaps stay in MyContent's shared cache.
			root = new MyContent(myContext.getResources());
		}

		public boolean isTouch(String name, int x, int y) {
			// Only direct children of the root are looked up; x and y are in stage pixels.
			MyContent content = root.get(name);
			return content != null && content.isInside(x, y);
		}

		public void setBgColor(int color, boolean flag) {
			bgColor = color;
		}

		/** the stage's size, and where it sits on a surface of other proportions (0.5f the middle) */
		public void setViewSize(int w, int h, float margin) {
			stageWidth = w;
			stageHeight = h;
			this.margin = margin;
		}

		/** the horizontal offset in preview, where the home screen gives none */
		public void setPreviewX(float x) {
			previewX = x;
		}

		public void setAllEasing(int easing) {
			// A static field, so the setting reaches every MyContent in the process.
			MyContent.allEasing = easing;
		}

		public void setTrial() {
			trial = true;
		}

		/** a status-bar notification that opens the url */
		public void setTaskBarMessage(int icon, String appName, String ticker, String text, String url) {
			NotificationManager manager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("trial", appName, NotificationManager.IMPORTANCE_DEFAULT));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Notification id 1, so a later call replaces the earlier notice.
			manager.notify(1, new Notification.Builder(myContext, "trial").setSmallIcon(icon).setTicker(ticker)
					.setContentTitle(appName).setContentText(text).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build());
		}
	}
}
