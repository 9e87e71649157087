/*
 * Defines the constants that SharpDataReader and SharpDataWriter inherit: the map keys for system
 * request and response fields, the header key and name, and the token and escape characters. It
 * also provides static helpers that classify characters as separators, tokens or characters that
 * need escaping.
 */
package framework.generic.transformer.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * sharp协议常量。
 */
public abstract class SharpProtocol {

    /**
     * The key constants are compile-time constants, so using them before they are declared is
     * allowed. The array order fixes the order in which system fields are read after the header,
     * and its length of nine is the number of leading service inputs that the parser skips.
     */
    public static final String[] REQUEST_HEADERS = {SharpProtocol.CLIENTID_KEY, SharpProtocol.REQUESTID_KEY,
            SharpProtocol.SERVICE_KEY, SharpProtocol.METHOD_KEY, SharpProtocol.DIGEST_KEY,
            SharpProtocol.SESSIONID_KEY, SharpProtocol.VERSION_KEY, SharpProtocol.FORMAT_KEY,
            SharpProtocol.TIMES_KEY};

    public static final String[] RESPONSE_HEADERS = {SharpProtocol.RESPONSE_CODE_KEY,
            SharpProtocol.RESPONSE_MESSAGE_KEY};

    /**
     * 终端标识
     */
    public static final String CLIENTID_KEY = "c";

    /**
     * 终端请求标识
     */
    public static final String REQUESTID_KEY = "r";

    /**
     * 服务名称
     */
    public static final String SERVICE_KEY = "s";

    /**
     * 服务方法
     */
    public static final String METHOD_KEY = "m";

    /**
     * 摘要
     */
    public static final String DIGEST_KEY = "d";

    /**
     * session标识
     */
    public static final String SESSIONID_KEY = "ss";

    /**
     * 版本号
     */
    public static final String VERSION_KEY = "v";

    /**
     * 数据格式
     */
    public static final String FORMAT_KEY = "f";

    /**
     * 请求时间
     */
    public static final String TIMES_KEY = "t";

    /**
     * pos消息头部常量
     */
    public static final String HEADER = "h";

    public static final String METHOD = "M";

    public static final String RESPONSE_CODE_KEY = "c";

    public static final String RESPONSE_MESSAGE_KEY = "m";

    public static final String NAME = "sharp";

    /**
     * pos消息头部长度
     */
    public static final int POS_REQ_LEN = 35;

    public static final char ARRAY_START_TOKEN = '[';

    public static final char ARRAY_END_TOKEN = ']';

    public static final char STRUCTURE_START_TOKEN = '{';

    public static final char STRUCTURE_END_TOKEN = '}';

    /**
     * The backslash is not a token, so it never ends a field on its own.
     */
    public static final char ESCAPE_FLAG = '\\';

    public static final char FIELD_SEPARATOR = '#';

    /**
     * 标识内容文本中的标识字符
     */
    private static Map<Character, String> TOKEN_MAP = new HashMap<>();

    /**
     * Only the keys of TOKEN_MAP are consulted; the stored value is never read.
     */
    private final static String DUMMY = "";

    static {
        // These five characters must be escaped inside values; the escape character itself is not
        // a token, but is escaped too so that it can end a value.
        TOKEN_MAP.put(FIELD_SEPARATOR, DUMMY);
        TOKEN_MAP.put(ARRAY_START_TOKEN, DUMMY);
        TOKEN_MAP.put(ARRAY_END_TOKEN, DUMMY);
        TOKEN_MAP.put(STRUCTURE_START_TOKEN, DUMMY);
        TOKEN_MAP.put(STRUCTURE_END_TOKEN, DUMMY);
    }

    /**
     * 是否是分隔符
     *
     * @param ch 被检测的字符。
     * @return 被检测的字符是否为段分隔符。
     */
    public static boolean isSeparator(char ch) {
        // Only '#' counts as a separator; the brackets and braces do not.
        return (SharpProtocol.FIELD_SEPARATOR == ch);
    }

    /**
     * 判断一个字符是否是标识字符，即'#', '[', ']', '{', '}'
     *
     * @param ch 被检查的字符。
     * @return 判断一个字符是否为token字符。
     */
    public static boolean isToken(char ch) {
        // The char is boxed to Character for the lookup, so exactly the five characters put in the
        // static block match.
        return TOKEN_MAP.containsKey(ch);
    }

    /**
     * 判断一个字符在字段值中是否需要转义，即标识字符和转义字符本身。
     *
     * @param ch 被检查的字符。
     * @return 该字符写入时是否前加转义字符。
     */
    public static boolean isEscaped(char ch) {
        // This matches six characters: the five tokens and the backslash. The reader drops a
        // backslash only before one of these, so "\a" is read back unchanged as "\a".
        return isToken(ch) || ch == ESCAPE_FLAG;
    }
}
