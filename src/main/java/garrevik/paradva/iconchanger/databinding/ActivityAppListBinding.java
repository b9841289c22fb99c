/*
 * Inflates the app list screen and holds typed references to its back button, search field,
 * progress bar and list, each found once by id in the constructor. getRoot returns the view that
 * goes to setContentView.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.activity_app_list, as the view binding build step would generate it. */
public final class ActivityAppListBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final EditText etSearch;
    public final ProgressBar progress;
    public final RecyclerView recylerList;

    private ActivityAppListBinding(View rootView) {
        // The cast throws ClassCastException unless the layout's root is a LinearLayout.
        this.rootView = (LinearLayout) rootView;
        ivBack = rootView.findViewById(R.id.iv_back);
        etSearch = rootView.findViewById(R.id.et_search);
        progress = rootView.findViewById(R.id.progress);
        // findViewById returns null for an id the layout lacks, so a field can be null even though
        // it is final.
        recylerList = rootView.findViewById(R.id.recyler_list);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityAppListBinding inflate(LayoutInflater inflater) {
        // Without a parent the root gets no LayoutParams from its XML layout attributes until it
        // is attached.
        return new ActivityAppListBinding(inflater.inflate(R.layout.activity_app_list, null, false));
    }
}
