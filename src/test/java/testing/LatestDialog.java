package testing;

import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A button of the dialog shown last, such as a share sheet's platform. */
public final class LatestDialog {
    private LatestDialog() {
    }

    /** The first view with this text in the dialog shown last, or null while none is showing. */
    public static View button(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.isEmpty() ? null : found.get(0);
    }
}
