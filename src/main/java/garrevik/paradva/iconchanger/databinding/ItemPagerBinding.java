/*
 * Inflates one icon-library page whose layout is a bare RecyclerView, which DashboardTest reaches
 * through R.id.recyler.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.item_pager, as the view binding build step would generate it. */
public final class ItemPagerBinding {
    private final RecyclerView rootView;
    public final RecyclerView recyler;

    private ItemPagerBinding(View rootView) {
        this.rootView = (RecyclerView) rootView;
        // findViewById matches the root's own id, so recyler is the root when it carries
        // R.id.recyler, and null otherwise.
        recyler = rootView.findViewById(R.id.recyler);
    }

    public RecyclerView getRoot() {
        return rootView;
    }

    public static ItemPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // LayoutParams come from parent; the page is added to it only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemPagerBinding(root);
    }
}
