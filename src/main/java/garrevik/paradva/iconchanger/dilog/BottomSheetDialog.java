/*
 * Shows a bottom sheet with two rows; tapping one reports its index (0 or 1) to the hosting
 * DashboardActivity, then closes the sheet. The binding is created when the view is made, used to
 * attach the listeners, and cleared when the view is destroyed.
 */
package garrevik.paradva.iconchanger.dilog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import garrevik.paradva.iconchanger.DashboardActivity;
import garrevik.paradva.iconchanger.databinding.DilogBottomsheetBinding;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Holds views only between onCreateView and onDestroyView; null outside that span.
     */
    DilogBottomsheetBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = DilogBottomsheetBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a DashboardActivity, or the cast throws ClassCastException.
        binding.layAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).onBottomsheetClick(0);
                // The choice is reported first, then the sheet is dismissed.
                BottomSheetDialog.this.dismiss();
            }
        });

        binding.layTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).onBottomsheetClick(1);
                BottomSheetDialog.this.dismiss();

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the fragment from holding onto destroyed views.
        binding = null;
    }
}
