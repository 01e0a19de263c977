package game.core.bg;

/** Stage overlay: LeftBackground's streaks drifting right. */
public class RightBackground extends LeftBackground {

	public RightBackground() {
		drift = 2;
	}
}
