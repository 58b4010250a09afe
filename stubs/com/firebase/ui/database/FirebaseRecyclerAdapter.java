/*
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter (the 2.x shape whose constructor starts
 * listening to the query at once) plus the app's own paging members: a header kept as the last
 * item, a loader (null item) at position 0 while an older page loads, setFirebaseArray to add an
 * older page in front, and a filter for the adult category. Rows follow the query live through
 * the database stand-in's listeners, which arrive on the main looper; a row goes when it leaves
 * the query, or, when a newer post pushed it out of the window, once its node is gone.
 */
package com.firebase.ui.database;

import android.os.Handler;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String ADULT_CATEGORY = "प्रौढ";

    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;

    /** The query's own rows, in its order. */
    private final List<DataSnapshot> live = new ArrayList<>();
    /** Rows that left the query but still exist, oldest first. */
    private final Map<String, DataSnapshot> left = new LinkedHashMap<>();
    /** The oldest live row, when it left the query in the task now running. */
    private DataSnapshot removed;
    /** Older pages from setFirebaseArray, oldest first. */
    private final List<List<DataSnapshot>> pages = new ArrayList<>();
    /** What is shown: the pages then the live rows, each key once, filtered. */
    private List<DataSnapshot> rows = new ArrayList<>();
    private final List<Query> queries = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    private boolean loader;
    private boolean loaderAsked;
    private boolean header;
    private boolean adult = true;

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        listen(query, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                if (removed != null && previousChildName != null && indexOf(previousChildName) == live.size() - 1) {
                    keep(removed);
                }
                live.add(indexOf(previousChildName) + 1, snapshot);
                refresh();
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                live.set(indexOf(snapshot.getKey()), snapshot);
                refresh();
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                int index = indexOf(snapshot.getKey());
                live.remove(index);
                removed = index == 0 ? snapshot : null;
                refresh();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removed = null;
                    }
                });
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                live.remove(indexOf(snapshot.getKey()));
                live.add(indexOf(previousChildName) + 1, snapshot);
                refresh();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * A row that leaves the query because a newer post came in behind it, as the oldest does from
     * a full limitToLast window, stays shown and follows its node until the node is really gone.
     * A row that leaves the query otherwise goes at once.
     */
    private void keep(DataSnapshot snapshot) {
        final String key = snapshot.getKey();
        if (left.put(key, snapshot) == null) {
            listen(snapshot.getRef(), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot now) {
                    if (now.exists()) {
                        left.put(key, now);
                    } else {
                        left.remove(key);
                    }
                    refresh();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    private int indexOf(String key) {
        for (int i = 0; i < live.size(); i++) {
            if (live.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private void listen(Query query, Object listener) {
        queries.add(query);
        listeners.add(listener);
        if (listener instanceof ChildEventListener) {
            query.addChildEventListener((ChildEventListener) listener);
        } else {
            query.addValueEventListener((ValueEventListener) listener);
        }
    }

    /** Detaches every listener of this adapter. */
    public void cleanup() {
        for (int i = 0; i < queries.size(); i++) {
            if (listeners.get(i) instanceof ChildEventListener) {
                queries.get(i).removeEventListener((ChildEventListener) listeners.get(i));
            } else {
                queries.get(i).removeEventListener((ValueEventListener) listeners.get(i));
            }
        }
        queries.clear();
        listeners.clear();
    }

    /**
     * Loads an older page (the app asks for endAt(first key).limitToLast(n)) and puts its rows in
     * front; the key the page shares with the rows shown stays once. The loader goes when the page
     * arrives.
     */
    public void setFirebaseArray(Query query) {
        final List<DataSnapshot> page = new ArrayList<>();
        pages.add(0, page);
        listen(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (loader) {
                    loader = false;
                    notifyItemRemoved(0);
                }
                page.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    page.add(child);
                }
                refresh();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** With false, posts whose main_cat is the adult category are left out. */
    public void loadAdultCategoryAsWell(boolean loadAdult) {
        adult = loadAdult;
        refresh();
    }

    /** Adds the profile header as an extra last item. */
    public void addHeaderToList() {
        if (!header) {
            header = true;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Adds a null item at position 0, shown while the next page loads. The app asks for it while a
     * row is being bound, when the RecyclerView takes no change, so the row goes in posted on the
     * main looper, before the page that the app asks for next arrives.
     */
    public void addLoaderToList() {
        if (!loaderAsked && !loader) {
            loaderAsked = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaderAsked = false;
                    loader = true;
                    notifyItemInserted(0);
                }
            });
        }
    }

    public boolean checkIfLoaderIsVisible() {
        return loader || loaderAsked;
    }

    /** Works out the rows to show and tells the RecyclerView what was removed, added or changed. */
    private void refresh() {
        List<DataSnapshot> next = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        List<DataSnapshot> all = new ArrayList<>();
        for (List<DataSnapshot> page : pages) {
            all.addAll(page);
        }
        all.addAll(left.values());
        all.addAll(live);
        for (DataSnapshot s : all) {
            Object value = s.getValue();
            if (keys.add(s.getKey()) && (adult || !(value instanceof Map && ADULT_CATEGORY.equals(((Map<?, ?>) value).get("main_cat"))))) {
                next.add(s);
            }
        }
        Set<String> nextKeys = new HashSet<>();
        for (DataSnapshot s : next) {
            nextKeys.add(s.getKey());
        }
        Set<String> oldKeys = new HashSet<>();
        int offset = loader ? 1 : 0;
        for (int i = rows.size() - 1; i >= 0; i--) {
            oldKeys.add(rows.get(i).getKey());
            if (!nextKeys.contains(rows.get(i).getKey())) {
                rows.remove(i);
                notifyItemRemoved(i + offset);
            }
        }
        for (int j = 0; j < next.size(); j++) {
            DataSnapshot s = next.get(j);
            if (j < rows.size() && rows.get(j).getKey().equals(s.getKey())) {
                boolean changed = !rows.get(j).getValue().equals(s.getValue());
                rows.set(j, s);
                if (changed) {
                    notifyItemChanged(j + offset);
                }
                continue;
            }
            int start = j;
            while (j < next.size() && !oldKeys.contains(next.get(j).getKey())) {
                rows.add(j, next.get(j));
                j++;
            }
            if (j == start) {
                // the shown rows changed order: show them anew
                rows = next;
                notifyDataSetChanged();
                return;
            }
            notifyItemRangeInserted(start + offset, j - start);
            j--;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size() + (loader ? 1 : 0) + (header ? 1 : 0);
    }

    private DataSnapshot row(int position) {
        int i = position - (loader ? 1 : 0);
        return i < 0 || i >= rows.size() ? null : rows.get(i);
    }

    /** A new model object on every call; null for the loader and the header. */
    public T getItem(int position) {
        DataSnapshot s = row(position);
        return s == null ? null : s.getValue(modelClass);
    }

    public DatabaseReference getRef(int position) {
        DataSnapshot s = row(position);
        return s == null ? null : s.getRef();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
