package framework.generic.transformer.util;

import java.io.IOException;
import java.io.Reader;

/**
 * 字符串内容读取器。
 * Unlike StringReader, it tells the count of characters consumed and whether the end is reached.
 */
public class TextReader extends Reader {

    /**
     * 被读取的文本。
     */
    private final String text;

    /**
     * 当前读取位置，即已消耗的字符数。
     */
    private int position;

    /**
     * mark时的读取位置，reset时回到此位置。
     */
    private int mark;

    /**
     * A null text is not rejected here; it fails on the first read.
     */
    public TextReader(String text) {
        this.text = text;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (position >= text.length()) {
            return -1;
        }
        // Never more than what is left: a 10-character text at position 8 with len 5 gives 2.
        int n = Math.min(len, text.length() - position);
        text.getChars(position, position + n, cbuf, off);
        position += n;
        return n;
    }

    /**
     * The whole text is held in memory, so the read-ahead limit is not needed.
     */
    @Override
    public void mark(int readAheadLimit) throws IOException {
        // mark starts at 0, so reset without mark goes back to the start.
        mark = position;
    }

    @Override
    public void reset() throws IOException {
        position = mark;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * 是否已读到文本结尾。
     */
    public boolean reachEnd() throws IOException {
        return position >= text.length();
    }

    /**
     * 获得已消耗的字符数，reset后随之回退。
     */
    public long getPosition() {
        return position;
    }

    @Override
    public void close() {
    }
}
