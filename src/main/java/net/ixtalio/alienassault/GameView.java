/*
 * Runs a turret-versus-aliens shooter inside one custom View: each onDraw paints the frame,
 * advances the game one step, then invalidates itself, so drawing and simulation repeat every
 * frame. D-pad, touch and trackball input set the turret angle or fire missiles, which
 * moveMissiles tests against the aliens that moveAliens flies, lands or explodes. Both share the
 * missile and alien vectors, the score and lives, and the per-level counters taken from
 * LEVEL_PARAMETERS. The whole game state is packed into a byte array for Bundle save and restore,
 * and fromByteArray must read fields in exactly the order toByteArray writes them. While the view
 * is wider than tall, the game pauses and only a message is drawn.
 */
package net.ixtalio.alienassault;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameView extends View {
	private Context mContext;
	private GameActivity mParent;
	/**
	 * Both vectors are changed while they are being looped over; every removal steps the loop
	 * index and cached size back by one so no element is skipped.
	 */
	private Vector<Missile> mMissiles;
	private Vector<Alien> mAliens;

	private boolean mVibrateEnabled = false;
	private boolean mSoundEnabled = false;
	private boolean mLandscape = false;

	private SoundProcessor mSoundProcessor;
	private Vibrator mVibrate;

	/**
	 * mHeight stays 0 until the first onDraw, so aliens spawned from the constructor only depend
	 * on the width.
	 */
	private int mWidth, mHeight;
	private static final int MAX_MISSILES = 6;
	private static final int MAX_LIVES = 6;
	private static final double MAX_ALIEN_X_VELOCITY = 0.75;
	private static final int ALIEN_IMAGE_WIDTH = 36;
	private static final int ALIEN_IMAGE_HEIGHT = 22;
	private static final int ALIEN_BEAM_IMAGE_HEIGHT = 27;
	private static final int EXPLOSION_IMAGE_WIDTH = 23;
	private static final int EXPLOSION_IMAGE_HEIGHT = 24;
	/**
	 * The explosion frame is drawn 11 pixels above the alien's top edge.
	 */
	private static final int EXPLOSION_IMAGE_OFFSET = -11;

	/**
	 * Degrees of turn per unit of trackball X motion; setTrackballSensitivity sets it to 5, 10 or
	 * 15.
	 */
	private int mTrackballMultiplier = 10;

	/**
	 * Static, so the latest GameView to be built replaces the typeface and paints for every user.
	 */
	public static Typeface mFace;
	public static Paint mDefaultPaint;
	public static Paint mScoresPaint;
	public static Paint mGettingReadyPaint;

	private int mLives = MAX_LIVES;
	/**
	 * Degrees added to the turret angle each frame by moveTurret: -5, 0 or 5 from the D-pad.
	 */
	private int mTurretMovement = 0;
	/**
	 * Degrees clockwise from straight up, used by canvas.rotate; kept within 0 to 80 (right) or
	 * 280 to below 360 (left).
	 */
	private float mTurretAngle = 0.0f;
	private int mScore = 0;
	private int mShotsOnTarget = 0;
	private int mShotsFired = 0;
	/**
	 * Frames left in the Get Ready pause; while above zero nothing moves and fireMissile does
	 * nothing.
	 */
	private int mGettingReady = 0;
	private boolean mGameOver = false;
	private int mAccuracy = 0;
	private int mAccuracyBonus = 0;

	private int mLevel, mLevelAliens, mLevelAlienSpeed, mLevelKills, mLevelKillsRequired;

	public GameView(GameActivity parent) {
		super(parent);
		mContext = parent;
		mParent = parent;
		mVibrate = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		setFocusableInTouchMode(true);
		setFocusable(true);
		try {
			// If the font cannot be loaded the stack trace is printed and mFace keeps its previous
			// value.
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/bank_medium.ttf");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDefaultPaint = new Paint();
		mDefaultPaint.setAntiAlias(true);
		mDefaultPaint.setARGB(255, 255, 255, 0);
		mDefaultPaint.setStyle(Paint.Style.FILL);
		mDefaultPaint.setTextAlign(Align.CENTER);
		mScoresPaint = new Paint();
		mScoresPaint.setAntiAlias(true);
		mScoresPaint.setARGB(255, 255, 255, 255);
		mScoresPaint.setTextAlign(Align.LEFT);
		mScoresPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mScoresPaint.setTextSize(16);
		mScoresPaint.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);
		// This typeface replaces the DEFAULT_BOLD set a few lines above.
		mScoresPaint.setTypeface(mFace);
		mGettingReadyPaint = new Paint();
		mGettingReadyPaint.setARGB(255, 255, 255, 255);
		mGettingReadyPaint.setAntiAlias(true);
		mGettingReadyPaint.setStyle(Paint.Style.FILL);
		mGettingReadyPaint.setTypeface(mFace);
		mGettingReadyPaint.setTextAlign(Align.CENTER);
		// The static flag means bitmaps are loaded once and reused by later views.
		if (!GameRes.resourcesLoaded) {
			GameRes.loadResources(mContext);
		} else {
			Log.d(getClass().getName(), "Resources Cached");
		}
		mMissiles = new Vector<Missile>();
		mAliens = new Vector<Alien>();
		mSoundProcessor = new SoundProcessor(mContext);
		// The sound processor runs from here until cleanUp terminates it.
		mSoundProcessor.start();
		// The view has no size until it is laid out, so the first wave is spread across the
		// display's width; onDraw takes the view's own size.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		newGame();
	}

	// per level: aliens on screen, alien speed, kills required, type 1 threshold %, type 2 threshold %

	private static final int[][] LEVEL_PARAMETERS = {
			{ 3, 1, 25, 0, 0 }, { 3, 1, 35, 10, 0 }, { 3, 1, 35, 20, 0 }, { 3, 1, 40, 20, 10 }, { 4, 1, 45, 20, 10 }, { 4, 1, 45, 50, 20 }, { 4, 1, 55, 50, 25 },
			{ 5, 1, 55, 60, 25 }, { 5, 1, 55, 60, 35 }, { 5, 1, 55, 75, 35 }, { 6, 1, 85, 85, 55 } };

	public void newGame() {
		mGameOver = false;
		mScore = 0;
		mShotsOnTarget = 0;
		mShotsFired = 0;
		mLives = MAX_LIVES;
		startLevel(0);
	}

	/**
	 * lev indexes LEVEL_PARAMETERS, so it must be 0 to 10; for index 4 this spawns 4 aliens at
	 * speed 1 and needs 45 kills.
	 */
	public void startLevel(int lev) {
		mLevel = lev;
		mLevelKills = 0;
		mLevelAliens = LEVEL_PARAMETERS[mLevel][0];
		mLevelAlienSpeed = LEVEL_PARAMETERS[mLevel][1];
		mLevelKillsRequired = LEVEL_PARAMETERS[mLevel][2];
		mGettingReady = 100;
		mMissiles.removeAllElements();
		mAliens.removeAllElements();
		for (int i = 0; i < mLevelAliens; ++i) {
			spawnAlien();
		}
	}

	public boolean canResumeGame() {
		return (!mGameOver);
	}

	// PAINT

	public void onDraw(Canvas c) {
		// Sizes are refreshed each frame so a new layout size is used by the next paint and
		// movement step.
		if (getWidth() != mWidth || getHeight() != mHeight) {
			mWidth = getWidth();
			mHeight = getHeight();
		}
		// Painting before stepping shows the state the previous frame left; invalidate then asks
		// for another draw, which keeps the loop running.
		paintCanvas(c);
		processFrame();
		invalidate();
	}

	public void paintCanvas(Canvas canvas) {
		final int h = mHeight;
		final int w = mWidth;
		final int halfw = w >> 1;
		if (!mLandscape) {
			final Vector<Missile> missiles = mMissiles;
			final Vector<Alien> aliens = mAliens;
			final Paint defaultPaint = mDefaultPaint;
			final Paint scoresPaint = mScoresPaint;
			// The background bitmap is tiled downward until it covers the full height.
			for (int y = 0; y < h; y += GameRes.mBackgroundImage.getHeight()) {
				canvas.drawBitmap(GameRes.mBackgroundImage, 0, y, null);
			}
			// The city image is chosen by lives lost: index 0 at six lives up to index 6 at zero
			// lives.
			canvas.drawBitmap(GameRes.mCityImages[MAX_LIVES - mLives], 0, h - GameRes.mCityImages[MAX_LIVES - mLives].getHeight(), null);
			Alien a;
			Missile m;
			for (int i = 0, n = missiles.size(); i < n; ++i) {
				m = missiles.elementAt(i);
				canvas.drawCircle((int) m.x, (int) m.y, 2, defaultPaint);
			}
			for (int i = 0, n = aliens.size(); i < n; ++i) {
				a = aliens.elementAt(i);
				// explosionCounter falls from 5 in steps of 0.25; the clip shows one 23-pixel
				// frame of the strip, which is shifted left by (5 - whole counter) frames, so 3.5
				// shows frame 2 drawn 46 pixels left of the alien.
				if (a.explosionCounter >= 0) {
					canvas.save();
					canvas.clipRect((int) a.x, (int) a.y + EXPLOSION_IMAGE_OFFSET, (int) a.x + EXPLOSION_IMAGE_WIDTH, (int) a.y
							+ EXPLOSION_IMAGE_OFFSET + EXPLOSION_IMAGE_HEIGHT);
					canvas.drawBitmap(GameRes.mExplosionImage, (int) a.x - (5 - (int) a.explosionCounter) * EXPLOSION_IMAGE_WIDTH, (int) a.y
							+ EXPLOSION_IMAGE_OFFSET, null);
					canvas.restore();
				} else if (a.landedCounter > -1) {
					canvas.drawBitmap(GameRes.mAlienBeamImages[a.type], (int) a.x, (int) a.y, null);
				} else {
					canvas.drawBitmap(GameRes.mAlienImages[a.type], (int) a.x, (int) a.y, null);
					// Positive shieldCounter marks a recent non-fatal hit and adds the hit
					// overlay.
					if (a.shieldCounter > 0) {
						canvas.drawBitmap(GameRes.mAlienHitImage, (int) a.x - 2, (int) a.y - 2, null);
					}
				}
			}
			canvas.drawText("Score: " + mScore, 10, 18, scoresPaint);
			// Right-aligns the level text by subtracting its measured width from the right margin.
			canvas.drawText("Level: " + (mLevel + 1), w - 10 - scoresPaint.measureText("Level: " + (mLevel + 1)), 18, scoresPaint);
			canvas.save();
			// Rotating about the bottom centre makes the barrel pivot on the turret base.
			canvas.rotate(mTurretAngle, halfw, h);
			canvas.drawBitmap(GameRes.mBarrelImage, halfw - 2, h - GameRes.mBarrelImage.getHeight(), defaultPaint);
			canvas.restore();
			// Subtraction binds tighter than the shift, so this is (w - turret width) / 2 + 1,
			// centring the turret.
			canvas.drawBitmap(GameRes.mTurretImage, (w - GameRes.mTurretImage.getWidth() >> 1) + 1, h - GameRes.mTurretImage.getHeight(), null);
			// The Get Ready overlay wins over the game-over overlay when both could apply.
			if (mGettingReady > 0) {
				mGettingReadyPaint.setTextSize(36);
				canvas.drawARGB(128, 0, 0, 0);
				canvas.drawText("Get Ready!!", w >> 1, h >> 1, mGettingReadyPaint);
				mGettingReadyPaint.setTextSize(24);
				canvas.drawText("Level " + (mLevel + 1), w >> 1, (h >> 1) + 50, mGettingReadyPaint);
			} else if (mGameOver) {
				mGettingReadyPaint.setTextSize(36);
				FontMetricsInt fontMetrics = mGettingReadyPaint.getFontMetricsInt();
				// fontMetrics.top is negative, so its absolute value plus bottom gives the full
				// line height.
				int largeFontHeight = Math.abs(fontMetrics.top) + fontMetrics.bottom;
				mGettingReadyPaint.setTextSize(24);
				fontMetrics = mGettingReadyPaint.getFontMetricsInt();
				int mediumFontHeight = Math.abs(fontMetrics.top) + fontMetrics.bottom;
				// Total height of the game-over block, estimated from the 36 and 24 sizes plus
				// gaps, so the block can be centred vertically.
				int textHeight = largeFontHeight + 20 + (mediumFontHeight * 2) + 10;
				int textY = (h - textHeight) >> 1;
				mGettingReadyPaint.setTextSize(36);
				canvas.drawARGB(128, 0, 0, 0);
				canvas.drawText("Game Over", w >> 1, textY, mGettingReadyPaint);
				textY += largeFontHeight + 20;
				mGettingReadyPaint.setTextSize(18);
				canvas.drawText("Accuracy " + mAccuracy + "%", w >> 1, textY, mGettingReadyPaint);
				textY += mediumFontHeight + 10;
				canvas.drawText("Accuracy Bonus " + mAccuracyBonus, w >> 1, textY, mGettingReadyPaint);
				textY += mediumFontHeight + 20;
				mGettingReadyPaint.setTextSize(24);
				canvas.drawText("Final Score " + mScore, w >> 1, textY, mGettingReadyPaint);
			}
		} else {
			// In landscape only a message is drawn; processFrame also skips all movement.
			canvas.drawARGB(255, 0, 0, 0);
			mGettingReadyPaint.setTextSize(18);
			canvas.drawText("Return to portrait mode to continue", w >> 1, h >> 1, mGettingReadyPaint);
		}
	}

	// GAME ENGINE

	private void processFrame() {
		if (!mLandscape) {
			if (!mGameOver) {
				// The countdown and the movement steps never run in the same frame.
				if (mGettingReady > 0) {
					--mGettingReady;
				} else {
					moveTurret();
					moveAliens();
					moveMissiles();
				}
			}
		}
	}

	/**
	 * Applies D-pad turning and clamps the angle: from 5 at -5 per frame it goes 0 then -5, which
	 * wraps to 355; 80 plus 5 clamps back to 80; 280 minus 5 gives 275, which is raised back to
	 * 280.
	 */
	private void moveTurret() {
		mTurretAngle += mTurretMovement;
		if (mTurretAngle < 0) {
			// A negative angle wraps into the left range by adding 360. For example, -5 becomes
			// 355.
			mTurretAngle += 360;
		} else if (mTurretAngle < 280 && mTurretAngle > 90) {
			mTurretAngle = 280;
		}
		if (mTurretAngle > 80 && mTurretAngle < 270) {
			mTurretAngle = 80;
		} else if (mTurretAngle >= 360) {
			mTurretAngle -= 360;
		}
	}

	/**
	 * Each alien is in one of three states: landed (counting down then respawned), exploding
	 * (counting down then removed), or flying; spawnAlien appends past the cached size, so new
	 * aliens first move on the next frame.
	 */
	private void moveAliens() {
		Alien a;
		final Vector<Alien> aliens = mAliens;
		int aliensSize = aliens.size();
		for (int i = 0; i < aliensSize; ++i) {
			a = aliens.elementAt(i);
			if (a.landedCounter > 0) {
				--a.landedCounter;
				if (a.landedCounter == 0) {
					aliens.removeElementAt(i);
					--i;
					--aliensSize;
					spawnAlien();
				}
			} else if (a.explosionCounter > 0) {
				// 0.25 is exact in binary, so starting from 5 the counter reaches exactly 0 after
				// 20 frames.
				a.explosionCounter -= 0.25;
				if (a.explosionCounter == 0) {
					aliens.removeElementAt(i);
					--i;
					--aliensSize;
					// When enough kills are reached the level advances, wrapping to the first row
					// after the last, and a life is granted up to six; startLevel clears both
					// vectors, so the loop must return at once.
					if (mLevelKills >= mLevelKillsRequired) {
						mLevel++;
						if (mLevel >= LEVEL_PARAMETERS.length) {
							mLevel = 0;
						}
						if (mLives < MAX_LIVES) {
							mLives++;
						}
						startLevel(mLevel);

						return;
					} else {
						spawnAlien();
					}
				}
			} else {
				// Aliens that drift fully off either side are replaced by a fresh one.
				if (a.x > mWidth || a.x < -ALIEN_IMAGE_WIDTH) {
					aliens.removeElementAt(i);
					--i;
					--aliensSize;
					spawnAlien();
				} else if (a.y + ALIEN_BEAM_IMAGE_HEIGHT >= mHeight) {
					a.landedCounter = 40;
					a.y = mHeight - ALIEN_BEAM_IMAGE_HEIGHT;
					if (mSoundEnabled) {
						mSoundProcessor.playSound(R.raw.lander);
					}
					if (mLives == 0) {
						mGameOver = true;
						// Accuracy is an integer percent, 100 when nothing was fired; 30 hits from
						// 40 shots gives 75, and a score of 300 then gains 225 for a final 525.
						mAccuracy = (mShotsFired > 0 ? mShotsOnTarget * 100 / mShotsFired : 100);
						mAccuracyBonus = (mAccuracy * mScore / 100);
						mScore += mAccuracyBonus;
						// The score qualifies with fewer than 9 entries, a higher score than the
						// lowest, or an equal score with better accuracy; posting runs the input
						// screen after the current frame instead of inside onDraw.
						if (HighScores.size() < 9 || mScore > HighScores.getLowestScore() || (mScore == HighScores.getLowestScore() && mAccuracy > HighScores.getLowestAccuracy())) {
							post(new Runnable() {
								public void run() {
									mParent.displayHighScoreInput();
								}
							});
						}
						// Ends the frame's alien processing once the game is over.
						return;
					} else {
						--mLives;
					}
				} else {
					a.x += a.xv;
					a.y += a.yv;
					// The hit overlay counts down as the alien flies and stops at -1.
					if (a.shieldCounter >= 0) {
						--a.shieldCounter;
					}
				}
			}
		}
	}

	/**
	 * Moves every missile and tests it against the aliens; a missile is removed when it leaves the
	 * screen by more than 3 pixels or when it hits.
	 */
	private void moveMissiles() {
		Missile m;
		final Vector<Missile> missiles = mMissiles;
		final Vector<Alien> aliens = mAliens;
		int missilesSize = missiles.size();
		for (int i = 0; i < missilesSize; ++i) {
			m = missiles.elementAt(i);
			// The bounds test uses the position from the previous frame, before this frame's move.
			if (m.y < -3 || m.x < -3 || m.x > mWidth + 3) {
				missiles.removeElementAt(i);
				--missilesSize;
				--i;
				continue;
			}
			m.x += m.xv;
			// yv is positive upward, so it is subtracted from the screen y.
			m.y -= m.yv;
			final int aliensSize = aliens.size();
			for (int j = 0; j < aliensSize; ++j) {
				final Alien a = aliens.elementAt(j);
				// Exploding aliens have no hits left and landed ones have a counter of 0 or more,
				// so missiles pass through both.
				if (a.hits > 0 && a.landedCounter < 0) {
					if (m.x >= a.x && m.x < a.x + ALIEN_IMAGE_WIDTH && m.y >= a.y && m.y < a.y + ALIEN_IMAGE_HEIGHT) {
						missiles.removeElementAt(i);
						--i;
						--missilesSize;
						--a.hits;
						mScore += 10;
						mShotsOnTarget++;
						// Reaching any multiple of 1000 through a hit gives an extra life, up to
						// six.
						if (mLives < MAX_LIVES && (mScore % 1000 == 0)) {
							mLives++;
						}
						if (a.hits == 0) {
							a.explosionCounter = 5;
							mLevelKills++;
							if (mSoundEnabled) {
								mSoundProcessor.playSound(R.raw.explode);
							}
						} else {
							// A surviving alien shows the hit overlay for 10 frames.
							a.shieldCounter = 10;
						}
						try {
							if (mVibrateEnabled) {
								mVibrate.vibrate(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The missile is gone, so it can hit at most one alien.
						break;
					}
				}
			}
		}
	}

	/**
	 * A shot with position and per-frame velocity; yv counts upward.
	 */
	private class Missile {
		public Missile() {
		}

		public Missile(float x2, float y2, float xv2, float yv2) {
			x = x2;
			y = y2;
			xv = xv2;
			yv = yv2;
		}

		public float x = 0;
		public float y = 0;
		public float xv = 0;
		public float yv = 0;
	}

	/**
	 * An alien's position, velocity, sprite type and hits left; counters at -1 mean that state is
	 * not active.
	 */
	private class Alien {
		public Alien() {
			x = 0;
			y = 0;
			xv = 0;
			yv = 0;
			type = 0;
			hits = 0;
			shieldCounter = -1;
			landedCounter = -1;
			explosionCounter = -1;
		}

		public Alien(byte[] data) {
			fromByteArray(data);
		}

		public float x;
		public float y;
		public float xv;
		public float yv;
		public byte type;
		public byte hits;
		public byte shieldCounter;
		public byte landedCounter;
		public float explosionCounter;

		/**
		 * Writes a 24-byte record (four floats, four bytes, one float); returns null if writing
		 * fails.
		 */
		public byte[] toByteArray() {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			byte[] data = null;
			try {
				dos.writeFloat(x);
				dos.writeFloat(y);
				dos.writeFloat(xv);
				dos.writeFloat(yv);
				dos.writeByte(type);
				dos.writeByte(hits);
				dos.writeByte(shieldCounter);
				dos.writeByte(landedCounter);
				dos.writeFloat(explosionCounter);
				data = baos.toByteArray();
			} catch (Exception e) {

			}
			return (data);
		}

		/**
		 * Reads fields in the same order as toByteArray; if the data is too short the exception is
		 * swallowed and unread fields stay 0.
		 */
		public void fromByteArray(byte[] data) {
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				try {
					x = in.readFloat();
					y = in.readFloat();
					xv = in.readFloat();
					yv = in.readFloat();
					type = in.readByte();
					hits = in.readByte();
					shieldCounter = in.readByte();
					landedCounter = in.readByte();
					explosionCounter = in.readFloat();
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Places a new alien at x from 20 to width minus 20 and y from -22 up to -132 above the top,
	 * falling at the level speed.
	 */
	private void spawnAlien() {
		final Alien a = new Alien();
		a.x = (float) (20 + (Math.random() * (mWidth - 40)));
		a.y = (float) (-ALIEN_IMAGE_HEIGHT - (Math.random() * 5 * ALIEN_IMAGE_HEIGHT));
		a.xv = (float) (Math.random() * MAX_ALIEN_X_VELOCITY);
		// Aliens starting right of centre drift left, so most cross the screen.
		if (a.x > mWidth / 2) {
			a.xv = -a.xv;
		}
		a.yv = mLevelAlienSpeed;
		a.landedCounter = -1;
		a.shieldCounter = 0;
		a.type = 0;
		a.hits = 1;
		// For row {3,1,40,20,10} a roll below 10 gives type 2 with 3 hits, 10 to 19 gives type 1
		// with 2 hits, else type 0 with 1 hit; the lower type 2 threshold is tested first.
		int enemyType = (int) (Math.random() * 100);
		if (enemyType < LEVEL_PARAMETERS[mLevel][4]) {
			a.type = 2;
			a.hits = 3;
		} else if (enemyType < LEVEL_PARAMETERS[mLevel][3]) {
			a.type = 1;
			a.hits = 2;
		}
		mAliens.addElement(a);
	}

	/**
	 * Fires only outside the Get Ready pause, before game over, and while fewer than six missiles
	 * are in flight.
	 */
	private void fireMissile() {
		if (mGettingReady <= 0) {
			if (!mGameOver) {
				if (mMissiles.size() < MAX_MISSILES) {
					mShotsFired++;
					final Missile m = new Missile();
					m.x = mWidth >> 1;
					m.y = mHeight;
					// The angle is measured from vertical, so sine gives horizontal and cosine
					// vertical speed, 3 pixels per frame; angles from 280 give negative xv and go
					// left.
					m.xv = (float) (3 * Math.sin(Math.toRadians(mTurretAngle)));
					m.yv = (float) (3 * Math.cos(Math.toRadians(mTurretAngle)));
					// Nine steps ahead puts the missile 27 pixels out along the barrel, so at
					// angle 0 it starts at height minus 27.
					m.x += m.xv * 9;
					m.y -= m.yv * 9;
					mMissiles.addElement(m);
					if (mSoundEnabled) {
						mSoundProcessor.playSound(R.raw.pulse);
					}
				}
			}
		}
	}

	/**
	 * Aims the turret at a screen point relative to the bottom centre: 100 pixels left and 100
	 * above gives atan 45 and angle 315; 100 right and 100 above gives -45 and angle 45; results
	 * are clamped to 280 or 80, and a point directly above gives 0.
	 */
	private void pointTurret(float x, float y) {
		final float b = mHeight - y;
		final float a = (mWidth >> 1) - x;
		if (a != 0) {
			double r = Math.toDegrees(Math.atan(b / a));
			if (x < mWidth >> 1) {
				mTurretAngle = 270 + (float) r;
				if (mTurretAngle < 280) {
					mTurretAngle = 280;
				}
			} else {
				mTurretAngle = (float) r + 90;
				if (mTurretAngle > 80) {
					mTurretAngle = 80;
				}
			}
		} else {
			mTurretAngle = 0;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		// D-pad left and right turn the turret by 5 degrees per frame until the key is released.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			mTurretMovement = -5;
			rc = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mTurretMovement = 5;
			rc = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			fireMissile();
			rc = true;
		} else {
			// Other keys go to the View's default handling.
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rc = false;
		// Releasing either direction key stops turning, even if the other is still held.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mTurretMovement = 0;
			rc = true;
		} else {
			rc = super.onKeyUp(keyCode, event);
		}
		return rc;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean rc = false;
		switch (event.getAction()) {
		// Touching and dragging aim; lifting the finger fires at the last aimed angle.
		case MotionEvent.ACTION_DOWN:
			pointTurret(event.getX(), event.getY());
			rc = true;
			break;
		case MotionEvent.ACTION_MOVE:
			pointTurret(event.getX(), event.getY());
			rc = true;
			break;
		case MotionEvent.ACTION_UP:
			fireMissile();
			rc = true;
			break;
		default:
			rc = super.onTouchEvent(event);
		}

		return (rc);
	}

	/**
	 * Horizontal trackball motion times the multiplier turns the turret, with the same wrap and
	 * clamp as moveTurret; X of 0.5 at multiplier 10 turns 5 degrees right.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		boolean rc = false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dir = event.getX() * mTrackballMultiplier;
			if (dir > 0) {
				mTurretAngle += dir;
				if (mTurretAngle > 80 && mTurretAngle < 270) {
					mTurretAngle = 80;
				} else if (mTurretAngle >= 360) {
					mTurretAngle -= 360;
				}
			} else if (dir < 0) {
				mTurretAngle += dir;
				if (mTurretAngle < 0) {
					mTurretAngle += 360;
				} else if (mTurretAngle < 280 && mTurretAngle > 90) {
					mTurretAngle = 280;
				}
			}
			rc = true;
		} else {
			rc = super.onTrackballEvent(event);
		}
		return (rc);
	}

	/**
	 * Writes scalars, then a missile count and four floats per missile, then an alien count, the
	 * alien record size (only when there is at least one alien) and each record; returns null if
	 * writing fails.
	 */
	public byte[] toByteArray() {
		final Vector<Missile> missiles = mMissiles;
		final Vector<Alien> aliens = mAliens;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = null;
		try {
			dos.writeInt(mGettingReady);
			dos.writeBoolean(mGameOver);
			dos.writeInt(mLives);
			dos.writeInt(mScore);
			dos.writeInt(mShotsOnTarget);
			dos.writeInt(mShotsFired);
			dos.writeFloat(mTurretAngle);
			dos.writeInt(mLevel);
			dos.writeInt(mLevelKills);
			dos.writeInt(mAccuracy);
			dos.writeInt(mAccuracyBonus);
			int numMissiles = missiles.size();
			dos.writeInt(numMissiles);
			for (int i = 0; i < numMissiles; ++i) {
				Missile m = missiles.elementAt(i);
				dos.writeFloat(m.x);
				dos.writeFloat(m.y);
				dos.writeFloat(m.xv);
				dos.writeFloat(m.yv);
			}
			int sizeOfAlien = 0;
			int numAliens = aliens.size();
			dos.writeInt(numAliens);
			for (int i = 0; i < numAliens; ++i) {
				byte[] alienData = aliens.elementAt(i).toByteArray();
				if (i == 0) {
					sizeOfAlien = alienData.length;
					dos.writeInt(sizeOfAlien);
				}
				dos.write(alienData);
			}
			data = baos.toByteArray();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
		return (data);
	}

	public void fromByteArray(byte[] data) {
		if (data != null) {
			final Vector<Missile> missiles = mMissiles;
			final Vector<Alien> aliens = mAliens;
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try {
				mGettingReady = in.readInt();
				mGameOver = in.readBoolean();
				mLives = in.readInt();
				mScore = in.readInt();
				mShotsOnTarget = in.readInt();
				mShotsFired = in.readInt();
				mTurretAngle = in.readFloat();
				mLevel = in.readInt();
				mLevelKills = in.readInt();
				mAccuracy = in.readInt();
				mAccuracyBonus = in.readInt();
				// Level settings are rebuilt from the saved level index; an index outside the
				// table throws, which is logged and leaves the state partly restored.
				mLevelAliens = LEVEL_PARAMETERS[mLevel][0];
				mLevelAlienSpeed = LEVEL_PARAMETERS[mLevel][1];
				mLevelKillsRequired = LEVEL_PARAMETERS[mLevel][2];
				Missile m = null;
				missiles.removeAllElements();
				int numMissiles = in.readInt();
				for (int i = 0; i < numMissiles; ++i) {
					float x = in.readFloat();
					float y = in.readFloat();
					float xv = in.readFloat();
					float yv = in.readFloat();
					m = new Missile(x, y, xv, yv);
					missiles.addElement(m);
				}
				aliens.removeAllElements();
				int numAliens = in.readInt();
				int sizeOfAlien = 0;
				for (int i = 0; i < numAliens; ++i) {
					if (i == 0) {
						sizeOfAlien = in.readInt();
					}
					byte[] alienData = new byte[sizeOfAlien];
					// An alien whose record comes back short is not added.
					int bytesRead = in.read(alienData);
					if (bytesRead == sizeOfAlien) {
						aliens.addElement(new Alien(alienData));
					}
				}

			} catch (Exception e) {
				Log.e(getClass().getName(), e.toString());
			}
		}
	}

	/**
	 * Stores the game under "state_data", the key restoreState reads.
	 */
	public Bundle saveState(Bundle map) {
		if (map != null) {
			map.putByteArray("state_data", toByteArray());
			Log.d(getClass().getName(), "saveState() successful");
		}
		return (map);
	}

	public void restoreState(Bundle map) {
		if (map != null) {
			fromByteArray(map.getByteArray("state_data"));
			Log.d(getClass().getName(), "restoreState() successful");
		}
	}

	/**
	 * Stops the sound processor and cancels vibration, ignoring exceptions from cancel.
	 */
	public void cleanUp() {
		mSoundProcessor.terminate();
		try {
			mVibrate.cancel();
		} catch (Exception e) {
		}
	}

	public void setSound(boolean s) {
		mSoundEnabled = s;
	}

	public void setVibration(boolean v) {
		mVibrateEnabled = v;
	}

	/**
	 * Settings 0, 1 and 2 give 5, 10 and 15; any other value keeps the current multiplier.
	 */
	public void setTrackballSensitivity(int setting) {
		if (setting == 0) {
			this.mTrackballMultiplier = 5;
		} else if (setting == 1) {
			this.mTrackballMultiplier = 10;
		} else if (setting == 2) {
			this.mTrackballMultiplier = 15;
		}
	}

	public int getScore() {
		return (mScore);
	}

	public int getAccuracy() {
		return (mAccuracy);
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// The siren plays only while the countdown is still at its starting 100, before any
			// frame has ticked it down.
			if (mGettingReady == 100) {
				if (mSoundEnabled) {
					if (mSoundProcessor != null) {
						mSoundProcessor.playSound(R.raw.siren1);
					}
				}
			}
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A square view counts as portrait.
		if (w > h) {
			mLandscape = true;
		} else {
			mLandscape = false;
		}
	}
}
