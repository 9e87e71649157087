/*
 * Unchecked exception for bean mapping failures, thrown for example by the date adapter when
 * formatting or parsing fails.
 */
package framework.generic.transformer.bean;

public class BeanMapperException extends RuntimeException {
    private static final long serialVersionUID = -4164393358985306239L;

    public BeanMapperException() { }
    public BeanMapperException(String msg) { super(msg); }
    public BeanMapperException(Throwable cause) { super(cause); }
    public BeanMapperException(String msg, Throwable cause) { super(msg, cause); }

}
