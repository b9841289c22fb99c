/*
 * Inflates a single icon cell whose layout is just an ImageView. The same view serves as both root
 * and ivIcon when it carries the iv_icon id.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.item_icon, as the view binding build step would generate it. */
public final class ItemIconBinding {
    private final ImageView rootView;
    public final ImageView ivIcon;

    private ItemIconBinding(View rootView) {
        this.rootView = (ImageView) rootView;
        // View.findViewById checks the view's own id first, so this returns the root itself when
        // it has R.id.iv_icon, and null otherwise.
        ivIcon = rootView.findViewById(R.id.iv_icon);
    }

    public ImageView getRoot() {
        return rootView;
    }

    public static ItemIconBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root takes LayoutParams from parent and is added only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemIconBinding(root);
    }
}
