/*
 * Subtype of XPDWebServiceException whose four constructors only forward message and cause, so a
 * catch of the base type also catches it.
 */
package mx.lanratix.timbrado.exception;

public class AmbienteIncorrectoException extends XPDWebServiceException{
    
    public AmbienteIncorrectoException() {
        super();
    }
    
    public AmbienteIncorrectoException(String message){
        super(message);
    }
    
    public AmbienteIncorrectoException(Throwable e){
        super(e);
    }
        
    public AmbienteIncorrectoException(String message, Throwable e){
        super(message, e);
    }    
    
}
