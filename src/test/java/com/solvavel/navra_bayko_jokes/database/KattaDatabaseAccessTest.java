/*
 * Tests KattaDatabaseAccess, taken fresh after Singletons.reset in each test: the bundled
 * categories and their subcategories, categories stored in the shape sync writes, and a bookmarked
 * post written, read and deleted.
 */
package com.solvavel.navra_bayko_jokes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavel.navra_bayko_jokes.Singletons;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KattaDatabaseAccessTest {
    private KattaDatabaseAccess db;

    @Before
    public void open() {
        Singletons.reset();
        db = KattaDatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void categoriesComeHighestPriorityFirstWithTheirSubCategories() {
        List<KattaCategory> categories = db.getCategories();
        assertEquals(categories.size(), db.getCategoryCount());
        assertTrue(categories.size() >= 2);
        // Checked pair by pair: each category's priority is no lower than the next, so ties may
        // stand in any order.
        for (int i = 1; i < categories.size(); i++) {
            assertTrue(categories.get(i - 1).getSetpriority() >= categories.get(i).getSetpriority());
        }
        KattaCategory first = categories.get(0);
        assertTrue(first.isShowinapp());
        assertEquals(first.getName(), db.getCategory(first.getId()).getName());

        List<HashMap<String, Object>> subs = db.getSubCategories(first.getId());
        assertTrue(subs.size() >= 1);
        for (HashMap<String, Object> sub : subs) {
            // Each subcategory points back to its category through cat_id and reads showinapp as
            // Boolean true.
            assertEquals(first.getId(), sub.get("cat_id"));
            assertEquals(true, sub.get("showinapp"));
        }
        String name = (String) subs.get(0).get("name");
        // getSubCategoryId looks the subcategory up by name and must return the same row's id.
        assertEquals(subs.get(0).get("id"), db.getSubCategoryId(name).get("id"));
    }

    @Test
    public void categoriesStoredBySyncReadAsShownInApp() {
        db.deleteAllSubCategories();
        // Both tables are emptied so the category added next is the only one, at index 0.
        db.deleteAllCategories();
        db.addCategory(new KattaCategory("k1", "सण", "tea", 5, true));
        // The subcategory is given with sync's keys (subcategory_id, id for its category,
        // subcategory_name, a Long priority, subcategory_showinapp) and is read back under the
        // name and showinapp keys.
        HashMap<String, Object> sub = new HashMap<>();
        sub.put("subcategory_id", "k1s");
        sub.put("id", "k1");
        sub.put("subcategory_name", "दिवाळी");
        sub.put("subcategory_setpriority", 1L);
        sub.put("subcategory_showinapp", true);
        db.addSubCategory(sub);

        // Every read path, whether list, by id or by name, must return showinapp as true.
        assertTrue(db.getCategories().get(0).isShowinapp());
        assertTrue(db.getCategory("k1").isShowinapp());
        assertEquals(true, db.getSubCategories("k1").get(0).get("showinapp"));
        assertEquals(true, db.getSubCategory("k1s").get("showinapp"));
        assertEquals(true, db.getSubCategoryId("दिवाळी").get("showinapp"));
    }

    @Test
    public void bookmarksAreAddedReadAndRemoved() {
        KattaPost post = new KattaPost();
        post.setAuthor(new KattaUserDetails("Ram", "no image", "u1", "hi"));
        post.setImage("no image");
        post.setImage_name("abc.png");
        post.setText("joke");
        post.setTimestamp(1234L);
        post.setMain_cat("मित्र");
        post.setVideo_link("null");
        post.setImage_caption("no text");
        post.setPostId("p1");

        // A positive result means the row was inserted.
        assertTrue(db.addPostBookmark(post) > 0);
        KattaPost read = db.getBookMarkedPost("p1");
        assertNotNull(read);
        assertEquals("joke", read.getText());
        assertEquals("u1", read.getAuthor().getUser_id());
        assertEquals("मित्र", read.getMain_cat());
        assertEquals(1, db.getBookMarkedPost().size());

        // Returns the number of rows deleted: one for the single bookmark, after which the lookup
        // gives null and the list is empty.
        assertEquals(1, db.deleteBookmarkPost("p1"));
        assertNull(db.getBookMarkedPost("p1"));
        assertEquals(0, db.getBookMarkedPost().size());
    }
}
