/*
 * Chooses which of the four spellings ToneName.getName returns.
 */
package ch.evvero.app.musicbox.shared;

public enum ScaleType {
	DE_DUR,
	DE_MOLL,
	EN_DUR,
	EN_MOLL
}
