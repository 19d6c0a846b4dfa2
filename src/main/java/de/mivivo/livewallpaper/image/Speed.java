package de.mivivo.livewallpaper.image;

/*
 * Speed and direction of the wall. An x direction of 1 moves the images right, -1 left; a y
 * direction of 1 moves the strips down, -1 up.
 */
public class Speed {
	public static float XSpeed = 1.0f;
	public static float YSpeed = 0.0f;

	private float xSpeed = XSpeed;
	private float ySpeed = YSpeed;
	private int xDirection = 1;
	private int yDirection = 1;

	public float getXSpeed() {
		return xSpeed;
	}

	public void setXSpeed(float xSpeed) {
		this.xSpeed = xSpeed;
	}

	public float getYSpeed() {
		return ySpeed;
	}

	public void setYSpeed(float ySpeed) {
		this.ySpeed = ySpeed;
	}

	public int getXDirection() {
		return xDirection;
	}

	public void setXDirection(int xDirection) {
		this.xDirection = xDirection;
	}

	public int getYDirection() {
		return yDirection;
	}
}
