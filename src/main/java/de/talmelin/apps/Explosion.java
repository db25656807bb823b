package de.talmelin.apps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * A burst of particles that start at one point, fly outwards and fade. Each update moves them one
 * step and lowers their alpha; once it reaches 0 the explosion is dead.
 */
public class Explosion {

	public static final int STATE_ALIVE = 0;
	public static final int STATE_DEAD = 1;

	private static final int ALPHA_STEP = 5;
	private static final float MAX_SPEED = 10f;
	private static final int PARTICLE_SIZE = 4;

	private final float[] x;
	private final float[] y;
	private final float[] dx;
	private final float[] dy;
	private int alpha = 255;
	private int state = STATE_ALIVE;
	private final Paint paint = new Paint();

	public Explosion(int size, int x, int y, boolean noclick) {
		this.x = new float[size];
		this.y = new float[size];
		dx = new float[size];
		dy = new float[size];
		Random rand = new Random();
		for (int i = 0; i < size; i++) {
			this.x[i] = x;
			this.y[i] = y;
			// a random direction and speed, so the particles spread out in a disc
			double angle = rand.nextDouble() * 2 * Math.PI;
			float speed = rand.nextFloat() * MAX_SPEED;
			dx[i] = (float) Math.cos(angle) * speed;
			dy[i] = (float) Math.sin(angle) * speed;
		}
		paint.setColor(Color.YELLOW);
	}

	public int getState() {
		return state;
	}

	public void update() {
		if (state == STATE_DEAD) {
			return;
		}
		for (int i = 0; i < x.length; i++) {
			x[i] += dx[i];
			y[i] += dy[i];
		}
		alpha = Math.max(0, alpha - ALPHA_STEP);
		if (alpha == 0) {
			state = STATE_DEAD;
		}
	}

	public void draw(Canvas canvas) {
		paint.setAlpha(alpha);
		for (int i = 0; i < x.length; i++) {
			canvas.drawRect(x[i], y[i], x[i] + PARTICLE_SIZE, y[i] + PARTICLE_SIZE, paint);
		}
	}
}
