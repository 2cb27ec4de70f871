/*
 * Finds a view by id under an activity's content view while not descending into AdapterViews, so
 * the ids that list headers repeat never match.
 */
package testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/** A screen's own view where its lists' headers repeat the id: the lookup leaves out the lists. */
public final class OwnView {
    private OwnView() {
    }

    /** The first view with the id on the activity's screen outside its lists; fails when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        // The search starts at android.R.id.content, so window decor views outside it are never
        // matched.
        View found = find((ViewGroup) activity.findViewById(android.R.id.content), id);
        if (found == null) {
            throw new AssertionError("no view " + id);
        }
        return (T) found;
    }

    /**
     * This is a depth-first, pre-order search. A matching child is returned before its own
     * children are searched. An AdapterView with the id can itself match, but nothing inside it is
     * searched.
     */
    private static View find(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child.getId() == id ? child : null;
            if (found == null && child instanceof ViewGroup && !(child instanceof AdapterView)) {
                found = find((ViewGroup) child, id);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
