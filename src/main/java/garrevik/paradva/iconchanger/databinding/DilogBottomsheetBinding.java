/*
 * Inflates the bottom sheet's layout, whose two text rows open the album and the icon library from
 * the dashboard. The row views are bound by id, and getRoot returns the LinearLayout to hand back
 * as the sheet's view.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.dilog_bottomsheet, as the view binding build step would generate it. */
public final class DilogBottomsheetBinding {
    private final LinearLayout rootView;
    public final TextView layAlbum;
    public final TextView layTheme;

    private DilogBottomsheetBinding(View rootView) {
        this.rootView = (LinearLayout) rootView;
        layAlbum = rootView.findViewById(R.id.lay_album);
        layTheme = rootView.findViewById(R.id.lay_theme);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DilogBottomsheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take LayoutParams that fit that
        // parent, while the caller decides whether it is added.
        View root = inflater.inflate(R.layout.dilog_bottomsheet, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true, or addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        return new DilogBottomsheetBinding(root);
    }
}
