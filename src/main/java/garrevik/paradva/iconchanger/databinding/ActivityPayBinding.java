/*
 * Inflates the pay screen and exposes its video player view, close button, description, price text
 * and pay button, all found once by id. PayTest expects playerView to hold the activity's player
 * and ivClose to start GONE and turn VISIBLE after three seconds.
 */
package garrevik.paradva.iconchanger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.PlayerView;
import garrevik.paradva.iconchanger.R;

/** View binding for R.layout.activity_pay, as the view binding build step would generate it. */
public final class ActivityPayBinding {
    private final FrameLayout rootView;
    public final PlayerView playerView;
    public final ImageView ivClose;
    public final TextView tvDescription;
    public final TextView tvPrice;
    public final ImageView ivPay;

    private ActivityPayBinding(View rootView) {
        // Unlike the other screens, this root must be a FrameLayout, or the cast throws.
        this.rootView = (FrameLayout) rootView;
        playerView = rootView.findViewById(R.id.player_view);
        ivClose = rootView.findViewById(R.id.iv_close);
        tvDescription = rootView.findViewById(R.id.tv_description);
        tvPrice = rootView.findViewById(R.id.tv_price);
        ivPay = rootView.findViewById(R.id.iv_pay);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityPayBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no LayoutParams from its XML until it is attached.
        return new ActivityPayBinding(inflater.inflate(R.layout.activity_pay, null, false));
    }
}
