/*
 * Checks the bundled jokes database through the DatabaseAccess singleton, rebuilt and opened
 * before each test and closed after: jokes by type, favourites, and the per-type top-50 list.
 */
package com.solvavel.navra_bayko_jokes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {
    private DatabaseAccess db;

    @Before
    public void open() {
        Singletons.reset();
        db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void bundledJokesComeByTypeAndCount() {
        int all = 0;
        // Types run 1 to 3; parseInt fails the test with NumberFormatException if any id is not a
        // whole number.
        for (int type = 1; type <= 3; type++) {
            ArrayList<Object> jokes = db.getData(type);
            assertTrue("type " + type + " needs at least 3 jokes", jokes.size() >= 3);
            for (Object o : jokes) {
                assertEquals(type, ((Data) o).getType());
                Integer.parseInt(((Data) o).getId());
            }
            all += jokes.size();
        }
        // getSize equal to the sum of the three types means no joke has another type.
        assertEquals(all, db.getSize());
    }

    @Test
    public void favouritesAreAddedReadByTypeAndRemoved() {
        Data joke = (Data) db.getData(2).get(0);
        db.addFav(Integer.parseInt(joke.getId()), joke.quote, joke.getType());

        assertEquals(1, db.getFav(2).size());
        assertEquals(joke.quote, ((Data) db.getFav(2).get(0)).quote);
        // Favourites are filtered by type, so the type-2 favourite does not appear under type 1.
        assertEquals(0, db.getFav(1).size());

        db.deleteFav(joke.getId());
        assertEquals(0, db.getFav(2).size());
    }

    @Test
    public void top50IsRebuiltPerType() {
        Data a = (Data) db.getData(1).get(0);
        Data b = (Data) db.getData(3).get(0);
        db.addData(Integer.parseInt(a.getId()), a.quote, 1);
        db.addData(Integer.parseInt(b.getId()), b.quote, 3);

        // Deleting type 1 empties only that type's list; the type-3 entry stays first there.
        db.deleteData(1);

        assertEquals(0, db.get_top_50(1).size());
        assertEquals(b.quote, ((Data) db.get_top_50(3).get(0)).quote);
    }
}
