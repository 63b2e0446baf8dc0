/*
 * Simulates one rocket or spark particle that is moved by update(dt), where dt is in milliseconds,
 * and painted by draw. A full rocket rises while slowing down and drops a trail spark every 100
 * ms. Once its vertical speed falls to the explode threshold, it plays a sound and bursts into a
 * swirl or circle of sparks. Every spark comes from MainLayout.createSpark and is then given a
 * velocity, and sometimes this rocket's color filter. Positions count y upward from the bottom of
 * the canvas, and speeds are in units per millisecond.
 */
package com.ixvavik.iwin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.FloatMath;

public class Firework {
    private final MainLayout mMainLayout;

    /**
     * In degrees for Matrix.postRotate; starts random in [0, 360) and grows by 0.1 degree per
     * millisecond.
     */
    private float mRotation;
    /**
     * y grows upward; draw flips it against the canvas height, so a larger y is drawn higher.
     */
    private PointF mPosition = new PointF();
    private float mSpeedX;
    private float mSpeedY;
    private Paint mPaint = new Paint();
    /**
     * Countdown in ms: for a rocket, the time until the next trail spark; for a spark, its
     * remaining lifetime.
     */
    private int mSparkTimer = 0;
    public final int mType;

    public static final int TYPE_FULL = 0;
    public static final int TYPE_SPARK = 1;


    /**
     * Shared counter that gives each new instance the next mId.
     */
    private static int FIREWORK_ID = 0;
    public final int mId;

    private static final float FIREWORK_SPEED = 0.9f;
    private static final float FIREWORK_SPEED_VARIATION = 0.4f;
    private static final float FIREWORK_SPEED_ROTATION = 0.1f;
    private static final float FIREWORK_DRIFT_X = 0.1f;
    /**
     * A rocket explodes once its vertical speed drops to this value or below. From the starting
     * range [0.5, 0.9) at FIREWORK_DECEL per ms, that takes about 1750 to 2750 ms.
     */
    private static final float FIREWORK_SPEED_EXPLODE = -0.2f;
    private static final float FIREWORK_DECEL = 0.0004f;

    private static final float SPARK_SPEED_EXPLODE = 0.1f;

    private static final float SPARK_SPEEDY = -0.01f;
    private static final float SPARK_SPEEDX = 0.01f;
    /**
     * A spark lives SPARK_AGE plus up to SPARK_AGE_VARIATION ms, so 1000 to 1499 ms.
     */
    private static final int SPARK_AGE = 1000;
    private static final int SPARK_AGE_VARIATION = 500;
    private static final int SPARK_SPAWN_TIMER = 100;

    public Firework(MainLayout mainLayout, int type) {
        mRotation = (float) Math.random() * 360.0f;
        mMainLayout = mainLayout;
        mId = FIREWORK_ID++;
        mType = type;

        // Math.random() - 1 lies in [-1, 0), so vertical speed lands in [0.5, 0.9) and horizontal
        // drift in [-0.1, 0).
        this.mSpeedY = FIREWORK_SPEED + (float) ((Math.random() - 1.0f) * FIREWORK_SPEED_VARIATION);
        this.mSpeedX = FIREWORK_DRIFT_X * (float) (Math.random() - 1.0f);

        mPaint.setColorFilter(mMainLayout.getRandomFilter());

        // Only sparks get a lifetime here. A rocket's timer stays 0, so its first update with a
        // positive dt spawns a trail spark at once.
        if(type == TYPE_SPARK)
            mSparkTimer = (int) (Math.random() * SPARK_AGE_VARIATION) + SPARK_AGE;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public void setSpeedX(float speedX) {
        this.mSpeedX = speedX;
    }

    public void setSpeedY(float speedY) {
        this.mSpeedY = speedY;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.mPaint.setColorFilter(colorFilter);
    }

    public void setSparkTimer(int sparkTimer) {
        this.mSparkTimer = sparkTimer;
    }

    public void draw(Canvas canvas) {
        final Bitmap b = mMainLayout.getFireworkBitmap(mType);

        // The shared scratch matrix is fully reset by setTranslate, which centers the bitmap on
        // the origin before it is rotated and moved to the flipped position.
        final Matrix m = MainLayout.mScratchMatrix;
        m.setTranslate(b.getWidth() / -2, b.getHeight() / -2);
        m.postRotate(mRotation);
        m.postTranslate(mPosition.x, canvas.getHeight() - mPosition.y);
        canvas.drawBitmap(b, m, mPaint);
    }

    /**
     * Returns whether the particle survives this step. A rocket returns false on the frame it
     * explodes, without moving. A spark returns false once its lifetime reaches 0 or less.
     */
    public boolean update(int dt) {
        mRotation += (dt * FIREWORK_SPEED_ROTATION) % 360;

        mSparkTimer = mSparkTimer - dt;

        if(mType == TYPE_FULL) {
            mSpeedY -= dt * FIREWORK_DECEL;
            // For example, starting at 0.7 the rocket needs (0.7 + 0.2) / 0.0004 = 2250 ms to
            // reach the threshold.
            final boolean alive = mSpeedY > FIREWORK_SPEED_EXPLODE;

            if(!alive) {
                if(MainActivity.soundEnabled())
                    SimpleSound.playSound(SimpleSound.FX_EXPLODE, 1.0f);

                explode((int) (Math.random() * 12) + 12);
                return false;
            } else {
                if (mSparkTimer < 0) {
                    mSparkTimer = SPARK_SPAWN_TIMER;

                    // Trail sparks fall slowly at -0.01, drift in [-0.01, 0) and take the rocket's
                    // current color filter.
                    final Firework spark = mMainLayout.createSpark(this);
                    spark.setSpeedY(SPARK_SPEEDY);
                    spark.setSpeedX(SPARK_SPEEDX * (float)(Math.random() - 1.0f));
                    spark.setColorFilter(mPaint.getColorFilter());
                }
            }
            mPosition.y += dt * mSpeedY;
            mPosition.x += dt * mSpeedX;
            return alive;
        }
        // Sparks keep a constant speed; only the rocket branch above decelerates.
        final boolean dead = mSparkTimer <= 0;

        mPosition.y += dt * mSpeedY;
        mPosition.x += dt * mSpeedX;
        return !dead;
    }

    /**
     * Swirl and circle are chosen with equal odds. matchColors is true 80% of the time, and only
     * when it is false does each spark copy this rocket's filter.
     */
    private void explode(int numParticles) {
        final float direction = (float)Math.random();
        final boolean matchColors = Math.random() < 0.8f;

        if(direction < 0.5f) {
            swirlExplode(numParticles, matchColors);
        } else {
            circleExplode(numParticles, matchColors);
        }
    }

    /**
     * Walks the four edges of a diamond with pps points per edge: from (0,-pps) to (pps,0), then
     * to (0,pps), then to (-pps,0) and back. It fires one spark at the angle of each point, so
     * numParticles 12 gives pps 6 and 24 sparks.
     */
    private void swirlExplode(int numParticles, boolean matchColors) {
        final int pps = numParticles / 2; //particles per side

        float angle;
        float particleSpeed;
        float speedMod;
        Firework spark;

        for (int side = 0; side < 4; side++) {

            for (int i = 0; i < pps; i++) {

                if (side == 0) {
                    angle = angle(0, 0, i, (-pps + i));
                } else if (side == 1) {
                    angle = angle(0, 0, pps - i, i);
                } else if (side == 2) {
                    angle = angle(0, 0, -i, pps - i);
                } else {
                    angle = angle(0, 0, -pps + i, -i);
                }

                //effect on speeds for spread
                speedMod = i / (pps / 2f);
                // i / (pps/2) runs from 0 to nearly 2 along an edge, and values under 0.5 are
                // mirrored to 1 - speedMod. With pps 6, i 0 gives a speed of 0.05, i 1 gives 0.033
                // and i 5 gives 0.083.
                if (speedMod < 0.5f) speedMod = 1f - speedMod;

                particleSpeed = (SPARK_SPEED_EXPLODE * speedMod) / 2f;

                spark = createSpark(angle, particleSpeed);

                if(!matchColors) {
                    spark.setColorFilter(mPaint.getColorFilter());
                }
            }
        }
    }

    private void circleExplode(int numParticles, boolean matchColors) {
        float angle;
        float particleSpeed;
        Firework spark;

        for(int i = 0; i < numParticles; i++) {
            // Random direction in [0, 2π) and speed in [0.05, 0.15).
            angle = (float)(2 * Math.PI * Math.random());
            particleSpeed = SPARK_SPEED_EXPLODE * (float)(Math.random() + 0.5);
            spark = createSpark(angle, particleSpeed);

            if(!matchColors) {
                spark.setColorFilter(mPaint.getColorFilter());
            }
        }
    }

    /**
     * Angle 0 means straight up, since cos gives the vertical part and sin the horizontal; π/2
     * sends the spark right at full speed.
     */
    private Firework createSpark(float angle, float particleSpeed) {
        final float particleSpeedY = FloatMath.cos(angle) * particleSpeed;
        final float particleSpeedX = FloatMath.sin(angle) * particleSpeed;

        final Firework spark = mMainLayout.createSpark(this);
        spark.setSpeedY(particleSpeedY);
        spark.setSpeedX(particleSpeedX);

        return spark;
    }

    /**
     * Returns a heading in [0, 2π) computed as atan(dx / -dy), so (0,0) to (1,-1) gives π/4 and
     * (0,0) to (1,1) gives 3π/4.
     */
    public static float angle(float x1, float y1,
                              float x2, float y2) {
        float theta;
        final float a = x2 - x1;
        final float c = y1 - y2;

        // Equal y values avoid dividing by zero. A positive dx gives π/2, and anything else,
        // including two identical points, gives 3π/2.
        if (c == 0) {
            if (a > 0) theta = (float)(Math.PI / 2);
            else theta = (float)((3f * Math.PI) / 2f);
        } else {
            theta = (float) Math.atan(a / c);

            // atan only covers (-π/2, π/2), so a negative c shifts the result into the opposite
            // half, and remaining negatives wrap by 2π.
            if (c < 0)
                theta = (float)(theta + Math.PI);

            if (theta < 0)
                theta = (float)(theta + (Math.PI * 2));
        }
        return theta;
    }
}
