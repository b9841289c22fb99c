/*
 * Inflates the icon library screen and keeps its back button, tab strip and ViewPager2, bound by
 * id when inflate builds the object; DashboardTest reads the pager's first child as the pages'
 * RecyclerView.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.activity_icon_library, as the view binding build step would generate it. */
public final class ActivityIconLibraryBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    /**
     * tbalayout keeps the spelling of its layout id, R.id.tbalayout.
     */
    public final TabLayout tbalayout;
    public final ViewPager2 pager;

    private ActivityIconLibraryBinding(View rootView) {
        // The cast throws ClassCastException unless the layout's root is a LinearLayout.
        this.rootView = (LinearLayout) rootView;
        ivBack = rootView.findViewById(R.id.iv_back);
        tbalayout = rootView.findViewById(R.id.tbalayout);
        pager = rootView.findViewById(R.id.pager);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityIconLibraryBinding inflate(LayoutInflater inflater) {
        // A null parent means the root's XML layout attributes give it no LayoutParams until it is
        // attached.
        return new ActivityIconLibraryBinding(inflater.inflate(R.layout.activity_icon_library, null, false));
    }
}
