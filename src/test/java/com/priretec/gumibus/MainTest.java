/*
 * Starts the app from its launcher activity under Robolectric and checks what Main shows and what
 * happened to the database. Tests steer the start with the system properties stub.down,
 * stub.busads.database and stub.busads.dbversion, and reset clears them after every test because
 * system properties are process-wide and would reach later tests in the same JVM.
 */
package com.priretec.gumibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@After
	public void reset() {
		System.clearProperty("stub.down");
		System.clearProperty("stub.busads.database");
		System.clearProperty("stub.busads.dbversion");
	}

	@Test
	public void launcherShowsLogoThenMainMenu() throws Exception {
		Main main = AppStart.launch();
		// Main.dbandad is expected true after a normal start; serverDownStillReachesMenu expects
		// it false when the busads host is down.
		assertTrue(Main.dbandad);
		for (int id : new int[] {R.id.main_intra_city_bus, R.id.main_intercity_bus, R.id.main_express_bus, R.id.main_ktx}) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertTrue(main.findViewById(R.id.main_oldbus) instanceof Button);
	}

	@Test
	public void databasePatchFromServerRunsOnce() throws Exception {
		System.setProperty("stub.busads.database", "INSERT INTO android_metadata VALUES ('patched')");
		System.setProperty("stub.busads.dbversion", "2099010101");
		Main main = AppStart.launch();
		// The second launch gets the same patch and version, so a count of one shows the patch was
		// applied once only.
		AppStart.launch();
		SQLiteDatabase db = ((GumibusApplication) main.getApplication()).getDB();
		Cursor c = db.rawQuery("SELECT count(*) FROM android_metadata WHERE locale = ?", new String[] {"patched"});
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void serverDownStillReachesMenu() throws Exception {
		System.setProperty("stub.down", "www.busads.example");
		Main main = AppStart.launch();
		assertFalse(Main.dbandad);
		assertTrue(main.findViewById(R.id.main_ktx).isShown());
	}

}
