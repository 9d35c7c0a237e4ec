/*
 * BufferedReader that adds the wall-clock milliseconds of every readLine call to a running total,
 * returned by getReadTime.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

class TimedLineReader extends BufferedReader {
    private long readTime;

    public TimedLineReader(Reader reader) {
        super(reader);
    }

    public long getReadTime() {
        return readTime;
    }

    @Override
    public String readLine() throws IOException {
        long before = System.currentTimeMillis();
        String ret = super.readLine();
        long after = System.currentTimeMillis();
        // The final call that returns null at end of stream is timed as well.
        readTime += (after - before);
        return ret;
    }
}
