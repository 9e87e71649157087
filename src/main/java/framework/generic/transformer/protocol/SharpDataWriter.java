/*
 * Builds sharp text in a StringWriter and uses a stack of scopes to decide whether the next item
 * needs a leading '#'. Each written field pushes EXPECT_SEPARATOR. The next field, structure start
 * or array start pops it and writes '#', so separators appear only between sibling items.
 * Beginning a structure or array pushes its end scope, and ending one checks that scope and pops
 * it, so structures and arrays must be ended in the order they were begun. getPlainText returns
 * the text only when every scope is closed.
 */
package framework.generic.transformer.protocol;

import framework.generic.transformer.TransformException;

import java.io.StringWriter;
import java.util.LinkedList;

import org.springframework.util.Assert;

/**
 * sharp数据内容写入器。
 * 提供基本字段写入，数组和结构体写入等操作。
 * 其内部通过一个堆栈来确定最后一个字段后面是否要跟字段分隔符，如是结构体结束/数组结束，则不跟字段分隔符。
 */
public class SharpDataWriter extends SharpProtocol {

    /**
     * sharp数据域。
     */
    enum SharpScope {
        /**
         * EXPECT_SEPARATOR means an item was just written and its next sibling needs a '#'. The
         * other two values mark an open structure or array.
         */
        EXPECT_SEPARATOR,
        EXPECT_END_STRUCTURE,
        EXPECT_END_ARRAY
    }

    /**
     * 内部基于字符串的输出流。
     */
    private StringWriter writer;

    /**
     * 当前写入的数据长度。
     */
    private long length;

    /**
     * 存储sharp数据域的栈。
     */
    private LinkedList<SharpScope> stack = new LinkedList<>();

    /**
     * 构造方法。
     */
    public SharpDataWriter() {
        writer = new StringWriter();
    }

    /**
     * 写入一个字段。
     * @param value 字段值。
     * @param nillable 是否可以为null或""
     */
    public void writeField(String fieldName, String value, boolean nillable) {
        // A required field must have a non-empty value, while an optional null is written as an
        // empty value.
        if (!nillable && (value == null || value.length() == 0)) {
            throw new TransformException("non nillable field with null or empty value:" + fieldName);
        }

        value = value == null ? "" : value;

        writeSeparatorIfNeed();

        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Token characters and the backslash itself are escaped with a backslash, e.g. "a#b" is
            // written as "a\#b" and "a\" as "a\\", which nextField reads back as they were.
            if (SharpProtocol.isEscaped(ch)) {
                writer.append(SharpProtocol.ESCAPE_FLAG);
                length++;
            }
            writer.append(ch);
            length++;
        }
        // The previous EXPECT_SEPARATOR was popped above, so at most one of them is ever on top of
        // the stack.
        stack.push(SharpScope.EXPECT_SEPARATOR);
    }

    /**
     * 根据栈中的情况写入分割符。
     */
    private void writeSeparatorIfNeed() {
        // On an empty stack peek returns null, so nothing is written for the first item.
        if (stack.peek() == SharpScope.EXPECT_SEPARATOR) {
            stack.pop();
            writer.append(SharpProtocol.FIELD_SEPARATOR);
            length++;
        }
    }

    private void writeTokenForce(char token) {
        writer.append(token);
        length++;
    }

    /**
     * 写入一个字段，字段值可以为null或空。
     */
    public void writeField(String fieldName, String value) {
        writeField(fieldName, value, true);
    }

    /**
     * 写入一个结构体的起始位置。
     */
    public void beginStructure() {
        writeSeparatorIfNeed();
        writeTokenForce(SharpProtocol.STRUCTURE_START_TOKEN);
        stack.push(SharpScope.EXPECT_END_STRUCTURE);
    }

    /**
     * 写入一个结构体的结束。
     */
    public void endStructure() {
        SharpScope scope = null;
        // A pending separator is set aside while the end is checked and restored afterwards. For
        // example, begin, field a, field b, end, field c writes "{a#b}#c".
        if (stack.peek() == SharpScope.EXPECT_SEPARATOR) {
            scope = stack.pop();
        }
        SharpScope mposScope = stack.peek();
        // Spring's Assert throws IllegalArgumentException on a mismatch, for example when
        // endStructure is called while an array is open.
        Assert.isTrue(SharpScope.EXPECT_END_STRUCTURE == mposScope,
                "invalid structure, expect END_STRUCTURE, but it is " + mposScope);

        stack.pop();
        writeTokenForce(SharpProtocol.STRUCTURE_END_TOKEN);

        if (scope != null) {
            stack.push(scope);
        }
    }

    /**
     * 写一个数组的起始位置。
     */
    public void beginArray() {
        writeSeparatorIfNeed();
        writeTokenForce(SharpProtocol.ARRAY_START_TOKEN);
        stack.push(SharpScope.EXPECT_END_ARRAY);
    }

    /**
     * 写一个数组内容的结束。
     */
    public void endArray() {
        SharpScope scope = null;
        if (stack.peek() == SharpScope.EXPECT_SEPARATOR) {
            scope = stack.pop();
        }
        SharpScope mposScope = stack.peek();
        Assert.isTrue(SharpScope.EXPECT_END_ARRAY == mposScope,
                "invalid structure, expect END_ARRAY, but it is " + mposScope);

        stack.pop();
        writeTokenForce(SharpProtocol.ARRAY_END_TOKEN);

        if (scope != null) {
            stack.push(scope);
        }
    }

    /**
     * 获得已经写入的完整的sharp内容文本。
     *
     * @return 返回已经写入的文本内容。
     */
    public String getPlainText() {
        // A single EXPECT_SEPARATOR left after the last top-level item is dropped. Anything else
        // still on the stack means a structure or array was never closed. With nothing written at
        // all, "" is returned.
        if (stack.size() == 1 && stack.peek() == SharpScope.EXPECT_SEPARATOR) {
            stack.pop();
        }

        if (stack.size() > 0) {
            throw new RuntimeException("unexpected end, " + stack.peek());
        }
        try {
            // Closing a StringWriter has no effect, so toString still returns the text afterwards.
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new TransformException("something unexpected happened, out of memory ? " + e.getMessage(), e);
        }
        return writer.toString();
    }

}
