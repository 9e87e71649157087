/*
 * Provides a cursor over sharp request text, built on a TextReader, with the primitive reads used
 * by the parser and the adapters: the fixed header, fields, and checks for separators and for
 * structure and array delimiters. Most checks mark the reader, read one character and reset if it
 * is not the expected one, so a failed check leaves the position unchanged. Reading a field, a
 * structure end or an array end also consumes one following '#', so callers never handle
 * separators themselves. A backslash placed before a token or before another backslash is dropped
 * from field values.
 */
package framework.generic.transformer.protocol;

import framework.generic.transformer.TransformException;
import framework.generic.transformer.util.TextReader;

import java.io.IOException;

/**
 * sharp协议文本读取器
 */
public class SharpDataReader extends SharpProtocol {

    /**
     * 文本内容读取器。
     */
    private TextReader reader;

    /**
     * 原始字符串
     */
    private String originText;

    /**
     * 构造方法
     *
     * @param protoText pos文本内容，长度不少于35
     */
    public SharpDataReader(String protoText) {
        // The text must be at least as long as the fixed header (35 characters), or readPosHeader
        // could not fill it.
        if (protoText == null || protoText.isEmpty() || protoText.length() < SharpProtocol.POS_REQ_LEN) {
            throw new TransformException("invalid mpos text:" + protoText);
        }

        this.originText = protoText;
        this.reader = new TextReader(protoText);
    }


    /**
     * 读取pos mpos协议头部信息。
     * @return 返回以字符串表示的pos头部信息
     */
    public String readPosHeader() {
        char[] headerChars = new char[SharpProtocol.POS_REQ_LEN];

        try {
            // The whole header block is filled in one read, and a short read is rejected.
            if (reader.read(headerChars) < POS_REQ_LEN) {
                throw new TransformException("invalid pos message:" + originText);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(headerChars);
    }

    /**
     * 读一个字段，但不会移动读取指针。
     *
     * @return 返回当前位置的字段值。
     */
    public String peekField() {
        StringBuilder sb = new StringBuilder();

        try {
            // The mark lets the finally block rewind to the start, so peeking never moves the read
            // position.
            reader.mark(1024);

            int ch = reader.read();

            char lastChar = 0;

            // The loop keeps reading while the character is not a token, or while it follows a
            // backslash that has not yet been used as an escape.
            while (ch != -1
                    && (lastChar == SharpProtocol.ESCAPE_FLAG || !SharpProtocol.isToken((char) ch))) {
                // An escaped token or backslash drops the preceding backslash, so "a\#b" yields
                // "a#b" and "a\\" yields "a\", which then escapes nothing.
                boolean escaped = lastChar == SharpProtocol.ESCAPE_FLAG && SharpProtocol.isEscaped((char) ch);
                if (escaped) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // lastChar is cleared after an escape so that the escaped character cannot itself
                // escape the character after it.
                lastChar = escaped ? 0 : (char) ch;
                sb.append((char) ch);

                ch = reader.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        } finally {
            try {
                // The reset runs in finally, so the position is restored even when reading fails.
                reader.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 消耗字段之间的分割符，要么跳过分割符，要么读掉分割符。
     * @return 如果有成功读掉分割
     */
    public boolean skipFieldSeparator() {
        boolean matched = false;
        try {
            reader.mark(1);
            char ch = (char) reader.read();

            if (ch == SharpProtocol.FIELD_SEPARATOR) {
                matched = true;
            } else {
                reader.reset();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return matched;
    }

    /**
     * 期望读到字段分割符
     *
     * @throws TransformException 如果不是字段分隔符
     */
    public void expectSeparator() {
        try {
            reader.mark(1);
            char ch = (char) reader.read();

            if (ch != SharpProtocol.FIELD_SEPARATOR) {
                reader.reset();
                throw new TransformException("invalid pos message:" + originText);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读下一个字段，如果字段后面跟字段分隔符，则字段和字段分隔符都被读掉。
     *
     * @return 返回pos字段值
     * @throws TransformException 如遇到错误的pos信息抛出异常
     */
    public String nextField() {
        StringBuilder sb = new StringBuilder();

        char lastChar = 0;
        try {
            // The reader is re-marked before every read, so the reset below rewinds exactly one
            // token character and leaves it for the next call, such as ']' for the list loop.
            reader.mark(1);
            int ch = reader.read();
            while (ch != -1) {
                // Only an unescaped token ends the field, while an escaped token is kept as part
                // of the value.
                if (lastChar != SharpProtocol.ESCAPE_FLAG && SharpProtocol.isToken((char) ch)) {
                    reader.reset();
                    break;
                }
                // As in peekField, "\\" yields one backslash that escapes nothing after it.
                boolean escaped = lastChar == SharpProtocol.ESCAPE_FLAG && SharpProtocol.isEscaped((char) ch);
                if (escaped) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                lastChar = escaped ? 0 : (char) ch;
                sb.append((char) ch);

                reader.mark(1);
                ch = reader.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        }

        try {
            // Only a '#' after the field is consumed. For "ab#cd" the position ends at 'c', while
            // for "ab]" it stays on ']' for expectArrayEnd.
            if (!reader.reachEnd()) {
                reader.mark(1);
                if (reader.read() != SharpProtocol.FIELD_SEPARATOR) {
                    reader.reset();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 读内容直到遇到下一个token。
     *
     * @return 返回token前的内容串
     * @throws TransformException 读取出错
     */
    public String readUntilToken() {
        // Unlike nextField, this does no escape handling: backslashes are kept, any token stops
        // the read, and a following '#' is not consumed.
        StringBuilder sb = new StringBuilder();
        try {
            reader.mark(1);
            int ch = reader.read();

            while (ch != -1) {
                if (SharpProtocol.isToken((char) ch)) {
                    reader.reset();
                    break;
                }

                sb.append((char) ch);

                reader.mark(1);
                ch = reader.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        }

        return sb.toString();
    }

    /**
     * 期望读到数组起始标志。
     *
     * @throws TransformException 不是数组起始标志
     */
    public void expectArrayStart() {
        try {
            reader.mark(1);

            char ch = (char) reader.read();

            // No '#' is skipped after '[', so the first element must follow the bracket directly.
            if (ch != SharpProtocol.ARRAY_START_TOKEN) {
                reader.reset();
                throw new TransformException("invalid pos message:" + originText);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException(e);
        }
    }

    /**
     * 期望读到数组结束位置。
     *
     * @throws TransformException 当前位置不是数组结束的位置。
     */
    public void expectArrayEnd() {
        try {
            assureNotEnd();
            reader.mark(1);
            char ch = (char) reader.read();

            if (ch != SharpProtocol.ARRAY_END_TOKEN) {
                reader.reset();
                throw new TransformException("invalid pos message:" + originText);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        }

        try {
            // A '#' after ']' is consumed, so "[a#b]#c" leaves the position on 'c'.
            if (!reader.reachEnd()) {
                reader.mark(1);
                if (reader.read() != SharpProtocol.FIELD_SEPARATOR) {
                    reader.reset();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 期望读到结构体的起始位置。
     *
     * @throws TransformException 当前位置不是结构体的起始位置。
     */
    public void expectStructStart() {
        try {
            assureNotEnd();

            reader.mark(1);

            char ch = (char) reader.read();

            // No '#' is skipped after '{', so the first member must follow the brace directly.
            if (ch != SharpProtocol.STRUCTURE_START_TOKEN) {
                reader.reset();
                throw new TransformException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        }
    }

    /**
     * 期望读到结构体的结束位置。
     *
     * @throws TransformException 当前位置不是结构体的结束位置。
     */
    public void expectStructEnd() {
        try {
            assureNotEnd();
            reader.mark(1);
            char ch = (char) reader.read();

            if (ch != SharpProtocol.STRUCTURE_END_TOKEN) {
                reader.reset();
                throw new TransformException("invalid pos message:" + originText);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("invalid pos message:" + originText, e);
        }

        try {
            if (!reader.reachEnd()) {
                reader.mark(1);
                if (reader.read() != SharpProtocol.FIELD_SEPARATOR) {
                    reader.reset();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把当前位置字符读取出来，不移动指针。
     */
    public char peekChar() {
        char ch = Character.MAX_VALUE;

        try {
            this.reader.mark(5);
            ch = (char) reader.read();
            reader.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ch;
    }

    /**
     * 跳过n个长度的内容。
     * @param n 需要跳过的内容的长。
     * @return 成功跳过的长度。
     */
    public int skip(int n) {
        int nbr = 0;

        try {
            // The number of characters actually skipped may be smaller than n near the end of the
            // text.
            nbr = (int)reader.skip(n);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nbr;
    }

    /**
     * 获得当前读取位置。
     *
     * @return 当前的文本内容读取位置。
     */
    public long getPosition() {
        // List parsing compares positions before and after each element to make sure it advanced.
        return this.reader.getPosition();
    }

    /**
     * 确保还有输入，否则抛出runtimeException
     * @throws TransformException 输入已到达结尾
     */
    private void assureNotEnd() {
        try {
            if (reader.reachEnd()) {
                throw new TransformException("reached end of input");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException("reached end of input");
        }
    }
}
