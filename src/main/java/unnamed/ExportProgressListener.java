package unnamed;

import java.io.OutputStream;

/**
 * Appends each VCard entry to a shared buffer and reports progress for each entry. The buffer is
 * written to the stream whenever it reaches the size limit.
 */
class ExportProgressListener implements ContactMatcher {
    final ContactBackupTask task;
    final StringBuilder buffer;
    final OutputStream stream;

    ExportProgressListener(ContactBackupTask task, StringBuilder buffer, OutputStream stream) {
        this.task = task;
        this.buffer = buffer;
        this.stream = stream;
    }

    @Override
    public boolean accept(VCardEntry ent, int pos, int size) {
        try {
            buffer.append(ent.toVCardString());
            // The limit is 100 * 1024 = 102400 characters. After a write the buffer is emptied, so
            // any remainder below that size stays in the buffer for the caller.
            if (buffer.length() >= (100 * 1024)) {
                stream.write(buffer.toString().getBytes(SessionHolder.charset));
                stream.flush();
                buffer.delete(0, buffer.length());
            }
            task.postProgress(pos, size);
        } catch (Exception e) {
        }
        // The return value depends only on cancellation, not on whether the write succeeded.
        return !task.isCancelled();
    }
}
