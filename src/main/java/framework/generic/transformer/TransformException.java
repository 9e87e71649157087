package framework.generic.transformer;

/**
 * Unchecked, so the transformers can throw it from interface methods that declare no checked
 * exceptions.
 */
public class TransformException extends RuntimeException {
    private static final long serialVersionUID = 4861625542326744530L;

    /**
     * No constructor adds text of its own; message and cause pass straight to RuntimeException.
     */
    public TransformException() { }
    public TransformException(String msg) { super(msg); }
    public TransformException(Throwable cause) { super(cause); }
    public TransformException(String msg, Throwable cause) { super(msg, cause); }

}
