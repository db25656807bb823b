package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import de.talmelin.apps.activities.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The like bubbles, the astronaut and the street posts of the overview. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	private OverviewActivity overview;
	private RelativeLayout bubbles;
	private RelativeLayout street;

	@Before
	public void open() {
		overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		bubbles = (RelativeLayout) overview.findViewById(R.id.relLikeBubbles);
		street = (RelativeLayout) overview.findViewById(R.id.relStreet);
		TestSupport.waitFor(() -> true);
	}

	/** Plays the view's current animation at this share of its run, as a frame would. */
	private static void frame(View view, float share) {
		Animation animation = view.getAnimation();
		animation.setStartTime(0);
		animation.getTransformation((long) (animation.getDuration() * share), new Transformation());
	}

	private static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void bubbleRisesFreezesContinuesAndIsRemovedWhenKilled() {
		SodaView bubble = new SodaView(overview, overview);
		// the test runs on the UI thread, where startBubble adds the bubble at once
		bubble.startBubble();
		assertEquals(1, bubbles.getChildCount());
		int begin = params(bubble).bottomMargin;

		long duration = bubble.getAnimation().getDuration();
		frame(bubble, 0.5f);
		int middle = params(bubble).bottomMargin;
		// the flight starts at a random height and eases in and out to the top; the frame's time
		// is whole milliseconds, so an odd duration puts it just before the half
		float share = new AccelerateDecelerateInterpolator().getInterpolation((long) (duration * 0.5f) / (float) duration);
		assertEquals(begin + (int) ((bubbles.getHeight() - begin) * share), middle);

		bubble.freezeMotion();
		assertEquals(middle, params(bubble).bottomMargin);
		bubble.continueMotion();
		assertEquals(middle, params(bubble).bottomMargin);
		assertEquals(duration * 0.5, bubble.getAnimation().getDuration(), 1);

		// at the end of the flight the next one starts below the bottom edge
		frame(bubble, 1f);
		assertEquals(-150, params(bubble).bottomMargin);

		bubble.killBubble();
		assertEquals(0, bubbles.getChildCount());
	}

	@Test
	public void astronautRisesAndIsRemovedWhenKilled() {
		AstronautView astronaut = new AstronautView(overview, overview);
		astronaut.start();
		assertEquals(1, bubbles.getChildCount());
		assertEquals(-150, params(astronaut).bottomMargin);

		frame(astronaut, 0.5f);
		int middle = params(astronaut).bottomMargin;
		assertTrue(-150 < middle && middle < bubbles.getHeight());
		assertNotNull(astronaut.getDrawable());

		astronaut.freezeMotion();
		assertStill(astronaut, middle);
		astronaut.continueMotion();
		assertEquals(middle, params(astronaut).bottomMargin);

		frame(astronaut, 0.5f);
		int height = params(astronaut).bottomMargin;
		astronaut.killAstronaut();
		assertEquals(0, bubbles.getChildCount());
		assertStill(astronaut, height);
	}

	/** The astronaut stays at this height, and no roll for a next rise is pending. */
	private static void assertStill(AstronautView astronaut, int height) {
		assertEquals(height, params(astronaut).bottomMargin);
		assertFalse(astronaut.handler.hasMessagesOrCallbacks());
	}

	@Test
	public void postSlidesLeftResetsAndIsRemovedWhenKilled() {
		Pfosten post = new Pfosten(overview, overview);
		assertEquals(1, street.getChildCount());
		int start = street.getWidth() + 200;
		assertEquals(start, params(post).leftMargin);

		post.animateLeft();
		frame(post, 0.5f);
		assertEquals(start + (int) ((-200 - start) * 0.5f), params(post).leftMargin);
		frame(post, 1f);
		assertEquals(start, params(post).leftMargin);
		assertTrue(post.getAnimation() != null);

		post.killPfosten();
		assertEquals(0, street.getChildCount());
		assertTrue(post.bStop);
	}
}
