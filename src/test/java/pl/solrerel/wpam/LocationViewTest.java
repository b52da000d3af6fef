/*
 * Checks LocationView's drawing by calling onDraw directly with a canvas that records its calls.
 * The test then compares the text lines and the placement and centre colour of the rotated icon
 * bitmap with the expected values.
 */
package pl.solrerel.wpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationViewTest {

	/** Keeps what is drawn on it. */
	private static class RecordingCanvas extends Canvas {
		/**
		 * Text lines in call order. drawBitmap keeps only the most recent bitmap and its top-left
		 * corner.
		 */
		final List<String> texts = new ArrayList<>();
		Bitmap bitmap;
		float left;
		float top;

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			this.bitmap = bitmap;
			this.left = left;
			this.top = top;
		}
	}

	@Test
	public void drawsTheRotatedIconAtTheDisplacedPointWithItsValues() {
		LocationView view = new LocationView(RuntimeEnvironment.getApplication());
		view.setPointDisplacement(-100, 50);
		view.setAzimuth(45);
		// One inc call makes the counter line read 1.
		view.inc();
		RecordingCanvas canvas = new RecordingCanvas();
		view.onDraw(canvas);

		assertEquals(List.of("#: 1", "x: 140.0", "y: 413.0", "a: 45.0"), canvas.texts);
		// centred on (140, 413) before the rotation, which makes it 70 * sqrt(2) wide
		assertEquals(105, canvas.left, 0);
		// 105 and 378 are 140 - 35 and 413 - 35. The rotated bitmap is about 70 × 1.414 ≈ 99
		// pixels wide, hence the range of 98 to 100.
		assertEquals(378, canvas.top, 0);
		assertTrue(canvas.bitmap.getWidth() >= 98 && canvas.bitmap.getWidth() <= 100);
		int middle = canvas.bitmap.getWidth() / 2;
		// The centre pixel should be the icon's colour after rotation.
		assertEquals(0xff1976d2, canvas.bitmap.getPixel(middle, middle));
	}
}
