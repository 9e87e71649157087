/*
 * Builds JavaBean transformers that turn objects into string-keyed maps and back by handing each
 * call to a BeanMapper. The factory creates one mapper, and every transformer it returns shares
 * it.
 */
package framework.generic.transformer.support;

import framework.generic.transformer.JavaBeanTransformer;
import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeToken;

import java.util.Map;

public class BeanTransformerFactory extends AbstractTransformerFactory{

	private BeanMapper beanMapper;

	{
		beanMapper = new BeanMapper();
	}

	/**
	 * Each call returns a new anonymous transformer, but all of them reach the same mapper.
	 */
	public JavaBeanTransformer createTransformer() {
		return new JavaBeanTransformer() {
			public <T> Map<String, Object> toMap(T data) {
				return beanMapper.toMap(data);
			}

			public <T> T toBean(Map<String, Object> beanData,
					Class<T> clazz) {
				return beanMapper.fromMap(beanData, clazz);
			}

			public <T> T toBean(Map<String, Object> beanData,
					TypeToken<T> typeToken) {
				return beanMapper.fromMap(beanData, typeToken);
			}
		};
	}
}
