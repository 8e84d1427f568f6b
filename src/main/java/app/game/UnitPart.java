package app.game;

class UnitPart {

	UnitType template;

	byte offsetX;
	byte offsetY;

	byte activateAt;
	byte linkCount;

	/**
	 * Indices of the parts whose {@link #destroyedLinks} count goes up when this part is destroyed.
	 */
	byte[] links;

	Unit unit;

	int destroyedLinks;

	public
	UnitPart( UnitType type, byte dx, byte dy, byte threshold, byte[] linkIndices ) {
		destroyedLinks = 0;

		template = type;
		offsetX = dx;
		offsetY = dy;
		activateAt = threshold;

		linkCount = (byte) linkIndices.length;
		links = new byte[ linkCount ];

		for ( int i = 0; i < linkCount; i++ ) {
			links[ i ] = linkIndices[ i ];
		}
	}

	/**
	 * A copy shares the template and offsets but gets its own links array, destroyedLinks at 0 and
	 * no unit.
	 */
	UnitPart copy() {
		return new UnitPart( template, offsetX, offsetY, activateAt, links );
	}
}
