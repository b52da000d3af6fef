package pl.solrerel.wpam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Class: LocationView 
 * Extension of View to show where on the 2D plane the current point resides. 
 * Will draw a rotated bitmap image to show current orientation. 
 */
public class LocationView extends View {

	private Drawable img; // the user icon 
	private Bitmap bitmap;
	private float azimuth = 125;
	private int size = 70;
	private int update = 0;
	/**
	 * setPointDisplacement offsets from this fixed pixel, not from the current position.
	 */
	private float startingXViewPos = 240;
	private float startingYViewPos = 363;
	private float xViewPos = startingXViewPos;
	private float yViewPos = startingYViewPos;

	public LocationView(Context context) {
		this(context, null);
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		img = res.getDrawable(R.drawable.ic_launcher);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.GREEN);

		Bitmap rotated = getRotatedBitmap(); // draw our stuff 
		// Debug text in a fixed column 400 pixels from the left, one line every 20 pixels.
		canvas.drawText("#: " + String.valueOf(update), 400, 30, p);
		canvas.drawText("x: " + String.valueOf(xViewPos), 400, 50, p);
		canvas.drawText("y: " + String.valueOf(yViewPos), 400, 70, p);
		canvas.drawText("a: " + String.valueOf(azimuth), 400, 90, p);
		// Offset by half of size, so the unrotated icon is centred on the point.
		canvas.drawBitmap(rotated, xViewPos - size / 2, yViewPos - size / 2, p);
	}

	/**
	 * Creates a new size x size bitmap on every call, draws the icon into it, then rotates it by
	 * azimuth degrees with filtering.
	 */
	private Bitmap getRotatedBitmap() {
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); 
		
		Matrix mx = new Matrix(); // create empty matrix 
		// Bitmap.createBitmap with a matrix sizes the result to the rotated bounds, so rotating
		// about the origin does not cut the icon off.
		mx.postRotate(azimuth);  // Postrotate around 0,0 
		Canvas bmpCanvas = new Canvas(bitmap);  // create our own bitmap to draw on 
		img.setBounds(0, 0, size, size); 
		img.draw(bmpCanvas);
		return Bitmap.createBitmap(bitmap, 0, 0, size, size, mx, true);
	}

	public void setPointDisplacement(float xChange, float yChange) {
		xViewPos = startingXViewPos + xChange;
		yViewPos = startingYViewPos + yChange;
		invalidate();
	}

	/**
	 * Counts updates shown on the "#" line.
	 */
	public void inc() {
		update++;
		invalidate();
	}

	public void setAzimuth(float a) {
		azimuth = a;
		invalidate();
	}

}
