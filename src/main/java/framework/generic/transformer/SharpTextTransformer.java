/*
 * Declares two-way conversion between Sharp text and a string-keyed map.
 */
package framework.generic.transformer;

import java.util.Map;

/**
 * Sharp 文本 数据转换器
 * 
 */
public interface SharpTextTransformer extends DataTransformer {
	public String toSharpText(Map<String, Object> data);	
	public Map<String, Object> toMap(String sharpText);
}
