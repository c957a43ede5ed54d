/*
 * Creates one row, changes its description, latitude and provider on the object, and checks that
 * updatePosition stored only the new description and kept the original timestamp.
 */
package net.veltarel.android.mypositions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PositionDataSourceTest {

	@Test
	public void updateWritesOnlyTheDescriptionAndAMissingIdGivesNull() {
		PositionDataSource dataSource = new PositionDataSource(RuntimeEnvironment.getApplication());
		dataSource.open();
		long id = dataSource.createPosition("gps", 46.52, 6.63, 12.5f, "Lake");
		Position lake = dataSource.getPosition(id);
		lake.setDescription("Shore");
		lake.setLatitude(0);
		lake.setProvider("network");
		// The 1 is the number of rows the update changed.
		assertEquals(1, dataSource.updatePosition(lake));

		Position stored = dataSource.getPosition(id);
		assertEquals("Shore", stored.getDescription());
		assertEquals(46.52, stored.getLatitude(), 0);
		assertEquals("GPS", stored.getProvider());
		assertEquals(lake.getCreationTimestamp(), stored.getCreationTimestamp());
		// Only one row exists, so id + 1 names none and getPosition gives null.
		assertNull(dataSource.getPosition(id + 1));
		dataSource.close();
	}
}
