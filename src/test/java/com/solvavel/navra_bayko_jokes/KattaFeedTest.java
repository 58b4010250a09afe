/*
 * Robolectric tests for the Katta home feed, the per-category lists, and the background sync of
 * categories into the local database. setUp resets singletons and stores a signed-up user.
 * post(...) pushes a post with a fixed author and one share-count child per share. Feed and list
 * tests build KattaHomeActivity or KattaCategoryWiseListActivity, idle the main looper so database
 * callbacks run, and read post texts back through the adapters. Sync tests take the service intent
 * the app started, run CategoryPullIntentService's onHandleIntent on the test thread, and check
 * the category tables, the copied icon file and the last broadcast.
 */
package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaPostRecyclerAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.fragment.KattaCatFragment_Like;
import com.solvavel.navra_bayko_jokes.fragment.KattaCatFragment_Time;
import com.solvavel.navra_bayko_jokes.fragment.KattaHomeFragment;
import com.solvavel.navra_bayko_jokes.fragment.MarathiKattaFragmnent;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.service.CategoryPullIntentService;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** J25 feed, J26 category lists, J27 category sync, and the feed's adult filter. */
@RunWith(RobolectricTestRunner.class)
public class KattaFeedTest {
    /**
     * Category name used as main_cat for most posts. In the category test it is the name expected
     * from grid position 1.
     */
    private static final String FRIENDS = "मित्र";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceManager prefs = new SharedPreferenceManager(app);

    @Before
    public void setUp() {
        Singletons.reset();
        // A stored user JSON and the signup flag are in place before any Katta screen is built.
        // One sync test clears user_data again to show that the sync copes without it.
        prefs.setString("user_data", new Gson().toJson(new KattaAuthor("Me", "no image", "me", "hi", "", "me@example.com", "")));
        prefs.setBoolean("signup", true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The timestamp is stored as a long, and each share adds one pushed child under the post's key
     * in the share-count reference, so shares=3 gives three children. Returns the push key.
     */
    private static String post(String text, String category, long time, int shares) {
        Map<String, Object> author = new HashMap<>();
        author.put("user_id", "u2");
        author.put("user_name", "Ram");
        author.put("status", "hi");
        author.put("profile_pic", "no image");
        Map<String, Object> post = new HashMap<>();
        post.put("author", author);
        post.put("text", text);
        post.put("main_cat", category);
        post.put("image", "no image");
        post.put("image_name", "abc.png");
        post.put("video_link", "null");
        post.put("image_caption", "no text");
        post.put("timestamp", time);
        // Firebase push keys sort by creation time, so posts written in order get keys in that
        // order.
        DatabaseReference ref = KattaFirebaseLinks.getPostRef().push();
        ref.setValue(post);
        for (int i = 0; i < shares; i++) {
            KattaFirebaseLinks.getShareCountRef().child(ref.getKey()).push().setValue(true);
        }
        return ref.getKey();
    }

    /**
     * Returns the first support fragment of the given type and fails the test with an
     * AssertionError if there is none.
     */
    private static <T extends Fragment> T fragment(android.support.v7.app.AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView openFeed() {
        KattaHomeActivity home = Robolectric.buildActivity(KattaHomeActivity.class).setup().get();
        idle();
        return (RecyclerView) fragment(home, KattaHomeFragment.class).getView().findViewById(R.id.postRecyclerView);
    }

    /**
     * Two overloads: this one reads a RecyclerView adapter's typed items, and the next one reads a
     * list Adapter whose items are cast to KattaPost.
     */
    private static List<String> texts(KattaPostRecyclerAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(adapter.getItem(i).getText());
        }
        return texts;
    }

    private static List<String> texts(Adapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((KattaPost) adapter.getItem(i)).getText());
        }
        return texts;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text matches exactly. It is used from
     * the root view to find the new-posts prompt.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the category sync started last, as its service thread would; gives its last broadcast. */
    private Intent runStartedSync() throws ReflectiveOperationException {
        // onHandleIntent is protected, hence the reflection with setAccessible. The idle
        // afterwards delivers any callbacks the sync queued, and the last entry in the broadcast
        // list is returned.
        Intent sync = shadowOf(app).getNextStartedService();
        CategoryPullIntentService service = Robolectric.buildService(CategoryPullIntentService.class, sync).create().get();
        Method handle = CategoryPullIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sync);
        idle();
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    }

    /**
     * Twelve posts get times 1 to 12. The feed first holds the newest ten, joke3 to joke12, oldest
     * first, which is the sublist from index 2 to 12. A new joke13 is appended at the end and the
     * new-posts prompt appears. After joke14, the adapter still holds all fourteen in time order.
     */
    @Test
    public void feedShowsNewestPageLoadsOlderOnceAndPromptsForNewPosts() {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            post("joke" + i, FRIENDS, i, 0);
            all.add("joke" + i);
        }
        RecyclerView list = openFeed();
        KattaPostRecyclerAdapter adapter = (KattaPostRecyclerAdapter) list.getAdapter();
        assertEquals(all.subList(2, 12), texts(adapter));

        // scrolling down to the oldest row shown loads the page before it, its endAt key once
        list.scrollToPosition(0);
        // Idles so the older page's query answers, after which the two missing posts sit in front
        // of the list.
        idle();
        assertEquals(all, texts(adapter));

        View coordinator = list.getRootView();
        String prompt = app.getString(R.string.new_posts);
        assertFalse(shows(coordinator, prompt));
        post("joke13", FRIENDS, 13, 0);
        idle();
        assertEquals("joke13", adapter.getItem(adapter.getItemCount() - 1).getText());
        assertTrue(shows(coordinator, prompt));

        // joke4 leaves the live window of ten but still exists
        post("joke14", FRIENDS, 14, 0);
        idle();
        all.addAll(Arrays.asList("joke13", "joke14"));
        assertEquals(all, texts(adapter));
    }

    /** Rows bound again follow one post each, and a row that showed a long post fits a short one. */
    @Test
    public void feedRowsBoundAgainKeepOneListenerEachAndTheirOwnHeight() throws Exception {
        // The 13-line post is shown with maxLines 12. Binding the same holder to the short post
        // must reset maxLines to Integer.MAX_VALUE, so a recycled row does not keep the earlier
        // limit. Two full rebinds must leave the listener count unchanged, meaning each rebinding
        // releases the row's previous listener.
        post("long\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12", FRIENDS, 1, 0);
        post("short", FRIENDS, 2, 0);
        RecyclerView list = openFeed();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView text = (TextView) row.itemView.findViewById(R.id.post_text);
        assertEquals(12, text.getMaxLines());
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("short", text.getText().toString());
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());

        int listeners = KattaSeed.listeners();
        for (int i = 0; i < 2; i++) {
            list.getAdapter().notifyDataSetChanged();
            idle();
        }
        assertEquals(listeners, KattaSeed.listeners());
    }

    /**
     * Of three posts, the one in the adult category must be missing and the other two stay in time
     * order.
     */
    @Test
    public void feedLeavesOutTheAdultCategory() {
        post("plain", FRIENDS, 1, 0);
        post("adult", "प्रौढ", 2, 0);
        post("family", "नवरा बायको", 3, 0);
        assertEquals(Arrays.asList("plain", "family"), texts((KattaPostRecyclerAdapter) openFeed().getAdapter()));
    }

    /**
     * Four FRIENDS posts have times 1000, 2000, 3000 and 900 and shares 3, 1, 2 and 0, and one
     * post is in another category. Fresh, by time descending, gives new, mid, old, never liked.
     * Viral, by shares descending, gives old (3), new (2), mid (1), never liked (0). The other
     * category's post appears in neither list.
     */
    @Test
    public void categoryTapListsItsPostsFreshByTimeAndViralByShares() throws Exception {
        post("old", FRIENDS, 1000, 3);
        post("mid", FRIENDS, 2000, 1);
        post("new", FRIENDS, 3000, 2);
        post("never liked", FRIENDS, 900, 0);
        post("other", "नवरा बायको", 4000, 5);
        KattaHomeActivity home = Robolectric.buildActivity(KattaHomeActivity.class).setup().get();
        idle();
        GridView grid = (GridView) fragment(home, MarathiKattaFragmnent.class).getView().findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FRIENDS, open.getStringExtra("subcat"));

        KattaCategoryWiseListActivity list = Robolectric.buildActivity(KattaCategoryWiseListActivity.class, open).setup().get();
        idle();
        ListView fresh = (ListView) fragment(list, KattaCatFragment_Time.class).getView().findViewById(R.id.list_view);
        ListView viral = (ListView) fragment(list, KattaCatFragment_Like.class).getView().findViewById(R.id.list_view);
        // times compare as numbers (900 is the oldest); a post never liked ranks last by shares
        assertEquals(Arrays.asList("new", "mid", "old", "never liked"), texts(fresh.getAdapter()));
        assertEquals(Arrays.asList("old", "new", "mid", "never liked"), texts(viral.getAdapter()));

        // the fresh list's view made anew (a back stack return) lists each post once, and so a new one
        KattaCatFragment_Time time = fragment(list, KattaCatFragment_Time.class);
        // commitNow applies the detach and the attach at once, so time.getView() below already
        // returns the recreated view.
        list.getSupportFragmentManager().beginTransaction().detach(time).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(time).commitNow();
        idle();
        post("newest", FRIENDS, 5000, 0);
        idle();
        fresh = (ListView) time.getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("newest", "new", "mid", "old", "never liked"), texts(fresh.getAdapter()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeSyncsCategoriesFromTheDatabase() throws Exception {
        Map<String, Object> sub = new HashMap<>();
        sub.put("name", "दिवाळी");
        sub.put("setpriority", 1L);
        sub.put("showinapp", true);
        Map<String, Object> category = new HashMap<>();
        category.put("name", "सण");
        category.put("image", "gs://sample-bucket.example/icons/tea.png");
        File icon = new File(app.getFilesDir(), "firebase-storage/sample-bucket.example/icons/tea.png");
        icon.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", icon);
        category.put("setpriority", 5L);
        category.put("showinapp", true);
        category.put("subcategories", Collections.singletonMap("k1s", sub));
        KattaFirebaseLinks.getCategoryRef().child("k1").setValue(category);
        KattaFirebaseLinks.getPeopleRef().child("me/following/u7").setValue(true);

        Robolectric.buildActivity(KattaHomeActivity.class).setup();
        Intent done = runStartedSync();

        KattaDatabaseAccess db = KattaDatabaseAccess.getInstance(app);
        List<KattaCategory> categories = db.getCategories();
        assertEquals(1, categories.size());
        assertEquals("सण", categories.get(0).getName());
        assertEquals("दिवाळी", db.getSubCategories("k1").get(0).get("name"));
        assertTrue(prefs.getBoolean("u7"));
        assertEquals(4, ImageIO.read(new File(CategoryPullIntentService.ROOT_DIRECTORY, "tea.png")).getWidth());
        assertEquals("com.solvavel.navra_bayko_jokes.intent.action.MESSAGE_PROCESSED", done.getAction());
        assertEquals(1, done.getIntExtra(CategoryPullIntentService.PARAM_OUT_MSG, 0));
    }

    /**
     * With user_data null and an icon file holding plain text, the sync must still store the
     * category, write no broken.png, and report 1.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categorySyncWithNoUserStoredAndAnIconThatIsNoPictureStillSucceeds() throws Exception {
        prefs.setString("user_data", null);
        File icon = new File(app.getFilesDir(), "firebase-storage/sample-bucket.example/icons/broken.png");
        icon.getParentFile().mkdirs();
        Files.write(icon.toPath(), "not a picture".getBytes());
        Map<String, Object> category = new HashMap<>();
        category.put("name", "सण");
        category.put("image", "gs://sample-bucket.example/icons/broken.png");
        category.put("setpriority", 5L);
        category.put("showinapp", true);
        KattaFirebaseLinks.getCategoryRef().child("k1").setValue(category);

        // Queues the service intent that runStartedSync picks up next, passing true as its flag.
        CategoryPullIntentService.startActionFoo(app, true);
        Intent done = runStartedSync();

        assertEquals("सण", KattaDatabaseAccess.getInstance(app).getCategories().get(0).getName());
        assertFalse(new File(CategoryPullIntentService.ROOT_DIRECTORY, "broken.png").exists());
        assertEquals(1, done.getIntExtra(CategoryPullIntentService.PARAM_OUT_MSG, 0));
    }
}
