package com.priretec.gumibus;

import android.database.sqlite.SQLiteDatabase;

/** An application whose database cannot be opened, as when the SD card is missing (a test's @Config application). */
public class NoCard extends GumibusApplication {
	@Override
	public SQLiteDatabase getDB() {
		return null;
	}

	@Override
	public SQLiteDatabase initializeDB() {
		return null;
	}
}
