package unnamed;

public final class ProgressDismissCallback implements SimpleCallback {
    public ProgressDismissCallback(ProgressDialogHelper d) {
        dialog = d;
    }

    final ProgressDialogHelper dialog;

    @Override
    public void onComplete() {
        dialog.dismiss();
    }
}
