package app.game;

/**
 * Text with an id; consumed starts false on creation.
 */
class Message {

	String text;

	int id;

	boolean consumed;

	public
	Message( int id, String text ) {
		this.text = text;
		this.id = id;
		consumed = false;
	}
}
