/*
 * Cancel callback that dismisses the progress dialog it was given.
 */
package unnamed;

public final class ProgressDismissCallback implements CancelCallback {
    public ProgressDismissCallback(ProgressDialogHelper d) {
        dialog = d;
    }

    final ProgressDialogHelper dialog;

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
