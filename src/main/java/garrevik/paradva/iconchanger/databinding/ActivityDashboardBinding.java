/*
 * Inflates the dashboard layout and exposes its source-app icon, replacement icon, name field and
 * replace button, which DashboardTest clicks and reads by the same ids. The fields are bound once
 * by id when inflate builds the object, and getRoot returns the inflated LinearLayout for
 * setContentView.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.activity_dashboard, as the view binding build step would generate it. */
public final class ActivityDashboardBinding {
    private final LinearLayout rootView;
    public final ImageView ivSrcApp;
    public final ImageView ivDestApp;
    public final EditText etName;
    public final TextView tvReplace;

    private ActivityDashboardBinding(View rootView) {
        // The cast fails unless the dashboard layout's root is a LinearLayout.
        this.rootView = (LinearLayout) rootView;
        ivSrcApp = rootView.findViewById(R.id.iv_src_app);
        ivDestApp = rootView.findViewById(R.id.iv_dest_app);
        etName = rootView.findViewById(R.id.et_name);
        tvReplace = rootView.findViewById(R.id.tv_replace);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root without LayoutParams from its XML until it is attached.
        return new ActivityDashboardBinding(inflater.inflate(R.layout.activity_dashboard, null, false));
    }
}
