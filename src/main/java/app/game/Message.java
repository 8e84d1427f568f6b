package app.game;

/**
 * Text shown once levelFrame reaches dueFrame; consumed starts false on creation.
 */
class Message {

	String text;

	int dueFrame;

	boolean consumed;

	public
	Message( int dueFrame, String text ) {
		this.text = text;
		this.dueFrame = dueFrame;
		consumed = false;
	}
}
