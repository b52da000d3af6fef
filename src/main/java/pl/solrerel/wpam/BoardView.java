/*
 * Draws the game board as a square of side min(width, height), centred in a black view. It paints
 * a background bitmap, then a lava tile for each lava spot, then one sprite for each entry of the
 * player-position map, so players paint over lava. Board coordinates are abstract units: they are
 * converted to pixels by the ratio boardPixelsLen / boardUnitsLen and then shifted by half the
 * unused width or height. Bitmaps are rescaled in onSizeChanged to match the current board size.
 * Player sprites are skipped until setPlayersPositions supplies a map.
 */
package pl.solrerel.wpam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardView extends View {

	private enum ImageType{
		BACKGROUND,
		LAVA,
		PLAYER1,
		PLAYER2;
		
		/**
		 * Only id 1 maps to PLAYER1; every other id, such as 0 or 3, gets the PLAYER2 sprite.
		 */
		public static ImageType forPlayer(int i){
			return (i == 1) ? PLAYER1 : PLAYER2;
		}
	}
	
	private List<Position> lavaspots;
	private Map<ImageType, Bitmap> bitmaps;
	private final int boardUnitsLen;
	private int boardPixelsLen;
	/**
	 * fieldLen and playerLen are sizes in board units; lava tiles and player sprites are scaled to
	 * squares of that many units.
	 */
	private int fieldLen = 5;
	private int playerLen = 5;
	private int viewWidth;
	private int viewHeight;
	private Map<Integer, Position> playerPositions;

	public BoardView(Context context, List<Position> lavaspots, int boardUnitsLen) {
		super(context);
		this.lavaspots = lavaspots;
		// Must be nonzero, since unitToPixels divides by it.
		this.boardUnitsLen= boardUnitsLen;
		setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		// The board is the largest square that fits: a 480x800 view gives a 480-pixel board and
		// leaves 320 spare pixels of height.
		boardPixelsLen = Math.min(viewWidth, viewHeight);		
		
		// Rebuilding here rescales every bitmap to the new board size, and onDraw relies on the
		// map holding all four image types.
		initBitmaps();
	}

	private void initBitmaps() {
		bitmaps = new HashMap<ImageType, Bitmap>();
		Resources r = getContext().getResources();
		
		bitmaps.put(ImageType.LAVA, 
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.lava_red),
						unitToPixels(fieldLen),
						unitToPixels(fieldLen),
						false)
		);
		bitmaps.put(ImageType.BACKGROUND, 
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.background),
				boardPixelsLen,
				boardPixelsLen,
				false)
		);
		bitmaps.put(ImageType.PLAYER1, 
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.monkey),
						unitToPixels(playerLen),
						unitToPixels(playerLen),
						false));
		bitmaps.put(ImageType.PLAYER2,
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.devil),
						unitToPixels(playerLen),
						unitToPixels(playerLen),
						false));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		canvas.drawBitmap(bitmaps.get(ImageType.BACKGROUND),
				getBoardXPosition(0),
				getBoardYPosition(0),
				p);
		// Each tile is drawn with its top-left corner at the spot's unit coordinates, so it covers
		// fieldLen units to the right and downward.
		for(Position pos : lavaspots){
			canvas.drawBitmap(bitmaps.get(ImageType.LAVA),
					getBoardXPosition(pos.getX()),
					getBoardYPosition(pos.getY()),
					p
			);
		}
		if(playerPositions != null){
			for(Map.Entry<Integer, Position> e : playerPositions.entrySet()){
				canvas.drawBitmap(bitmaps.get(ImageType.forPlayer(e.getKey())),
						getBoardXPosition(e.getValue().getX()),
						getBoardYPosition(e.getValue().getY()),
						p);
			}
		}		
	}

	public void setPlayersPositions(Map<Integer, Position> playerPositions) {
		this.playerPositions = playerPositions;
	}

	private int getBoardXPosition(int posX) {
		return translateXToMiddle(unitToPixels(posX));
	}

	private int getBoardYPosition(int posY) {
		return translateYToMiddle(unitToPixels(posY));
	}

	private int unitToPixels(int units) {
		// Multiplying before dividing keeps precision under integer division: a 480-pixel board,
		// 100 units and 5 units give 480*5/100 = 24 pixels, where 480/100*5 would give 20.
		return boardPixelsLen * units / boardUnitsLen;
	}

	private int translateYToMiddle(int y) {
		// Half the spare height centres the board: in a 480x800 view diff is (800-480)/2 = 160, so
		// unit row 0 is drawn at pixel y 160.
		int diff = (viewHeight - boardPixelsLen) / 2;
		return y + diff;
	}

	private int translateXToMiddle(int x) {
		int diff = (viewWidth - boardPixelsLen) / 2;
		return x + diff;
	}

}
