/*
 * Runs MainGamePanel's explosion against BitmapSurface, a SurfaceHolder that draws into a 200 x
 * 200 bitmap and records one alpha value for each posted frame; the tests read that history to
 * follow the particles as they fade. panelOn builds the panel on a set-up OverviewActivity and
 * overrides getHolder, so the render thread locks and posts this surface. NATIVE graphics mode
 * makes the bitmap hold real pixel values for the histogram.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import de.talmelin.apps.activities.OverviewActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The explosion overlay, drawn by its render thread onto a surface of the test's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGamePanelTest {

	/**
	 * A surface backed by a bitmap. Each posted frame records the alpha most of its painted pixels
	 * have: that of a single particle, as most pixels lie inside one particle alone (0 for none).
	 */
	static class BitmapSurface implements SurfaceHolder {
		final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		final List<Integer> frameAlphas = new CopyOnWriteArrayList<Integer>();

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			// Histogram of alpha values: the unsigned shift by 24 takes the top byte of each ARGB
			// pixel as 0 to 255.
			int[] count = new int[256];
			for (int x = 0; x < bitmap.getWidth(); x++) {
				for (int y = 0; y < bitmap.getHeight(); y++) {
					count[bitmap.getPixel(x, y) >>> 24]++;
				}
			}
			// Picks the most common non-zero alpha: 0 gives way to the first alpha that has any
			// pixels, however many transparent pixels there are, and after that a later alpha wins
			// only with strictly more pixels. Example: 39000 pixels at 0, 900 at 255 and 100 at
			// 128 give 255. The result stays 0 only when every pixel is transparent.
			int alpha = 0;
			for (int a = 1; a < 256; a++) {
				alpha = count[a] > count[alpha] || alpha == 0 && count[a] > 0 ? a : alpha;
			}
			frameAlphas.add(alpha);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			return null;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 200, 200);
		}
	}

	private static MainGamePanel panelOn(BitmapSurface surface) {
		// setup() creates, starts and resumes the activity, which then serves as the panel's
		// context.
		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		return new MainGamePanel(overview) {
			@Override
			public SurfaceHolder getHolder() {
				return surface;
			}
		};
	}

	@Test
	public void explosionDrawsParticlesThatFadeUntilItIsDead() {
		BitmapSurface surface = new BitmapSurface();
		MainGamePanel panel = panelOn(surface);

		panel.triggerExplosion(100, 100, false);
		// More than 60 frames are awaited so that the history reaches a frame with no particles
		// left, which the last assertion needs.
		TestSupport.waitFor(() -> surface.frameAlphas.size() > 60);
		panel.surfaceDestroyed(surface);

		// the thread may post a frame or two before the explosion is set off
		List<Integer> alphas = surface.frameAlphas;
		int first = 0;
		while (alphas.get(first) == 0) {
			first++;
		}
		// The first frame with particles must be nearly opaque (above 200), the frame 20 later
		// fainter but still visible, and the last frame empty.
		assertTrue(alphas.get(first) > 200);
		int later = alphas.get(first + 20);
		assertTrue(later > 0 && later < alphas.get(first));
		assertEquals(0, (int) alphas.get(alphas.size() - 1));
	}

	@Test
	public void aSecondExplosionStopsTheFirstRenderThread() {
		BitmapSurface surface = new BitmapSurface();
		MainGamePanel panel = panelOn(surface);

		panel.triggerExplosion(50, 50, false);
		panel.triggerExplosion(150, 150, false);
		panel.surfaceDestroyed(surface);

		// Passes only once no MainThread is alive anywhere in the JVM, so two explosions in a row
		// must not leave the first thread running after surfaceDestroyed.
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MainThread));
	}
}
