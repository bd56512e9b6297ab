/*
 * Drives an anonymous GestureArea with press and move calls and records each direction that
 * onGesture reports, checking when a drag counts as a swipe and which way it goes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The swipe rule the touch pages rest on: four points, first to last, more than 4 pixels, the longer axis. */
public class GestureAreaTest {
	private final List<Integer> gestures = new ArrayList<>();
	private final GestureArea area = new GestureArea(0, 0, 300, 240) {
		public void onGesture(int direction) {
			gestures.add(direction);
		}
	};

	/** A press, then drags by (dx, dy) per point. */
	private int swipe(int points, int dx, int dy) {
		// The first move lands on the press point, so four points span three steps: swipe(4, 5, 2)
		// ends 15 right and 6 down. MIN_VALUE marks no gesture, kept apart from the tap 0 and the
		// diagonal -1.
		gestures.clear();
		area.pointerPressed(100, 100);
		for (int i = 0; i < points; i++) {
			area.pointerMoved(100 + dx * i, 100 + dy * i);
		}
		return gestures.isEmpty() ? Integer.MIN_VALUE : gestures.get(0);
	}

	@Test
	public void swipesGoByTheLongerAxisOnceFourPointsAreIn() {
		assertEquals(GestureArea.POINTER_MOVETO_RIGHT, swipe(4, 5, 2));
		assertEquals(GestureArea.POINTER_MOVETO_LEFT, swipe(4, -5, 2));
		assertEquals(GestureArea.POINTER_MOVETO_DOWN, swipe(4, 2, 5));
		assertEquals(GestureArea.POINTER_MOVETO_UP, swipe(4, -2, -5));
		assertEquals("a move of 3 pixels is a tap", 0, swipe(4, 1, 0));
		// Equal 9-pixel moves on both axes leave no longer axis.
		assertEquals("a diagonal has no direction", -1, swipe(4, 3, 3));
		swipe(3, 0, 20);
		assertTrue("three points are not a swipe yet", gestures.isEmpty());
		swipe(8, 0, 5);
		assertEquals("eight points are two swipes", 2, gestures.size());
	}

	@Test
	public void aPressStartsANewTrack() {
		swipe(3, 0, 20);
		// Without this press, the three old points plus the next move would make four.
		area.pointerPressed(0, 0);
		area.pointerMoved(0, 0);
		assertEquals(0, gestures.size());
		area.pointerMoved(0, -10);
		area.pointerMoved(0, -20);
		area.pointerMoved(0, -30);
		assertEquals(Integer.valueOf(GestureArea.POINTER_MOVETO_UP), gestures.get(0));
	}
}
