/*
 * Inflates one row of the app list, with the app's icon and label, inside a clickable layout. It
 * gives an adapter the typed views it fills for each app. DashboardTest finds rows by these ids
 * and clicks them to pick an app.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.item_applist, as the view binding build step would generate it. */
public final class ItemApplistBinding {
    private final LinearLayout rootView;
    public final LinearLayout layout;
    public final ImageView ivLogo;
    public final TextView tvName;

    private ItemApplistBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        // layout is looked up inside the root by R.id.layout; findViewById also matches the root
        // itself if it carries that id.
        layout = rootView.findViewById(R.id.layout);
        ivLogo = rootView.findViewById(R.id.iv_logo);
        tvName = rootView.findViewById(R.id.tv_name);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemApplistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The row takes LayoutParams from parent but is added only when attachToParent is true,
        // which RecyclerView adapters leave false.
        View root = inflater.inflate(R.layout.item_applist, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws here.
            parent.addView(root);
        }
        return new ItemApplistBinding(root);
    }
}
