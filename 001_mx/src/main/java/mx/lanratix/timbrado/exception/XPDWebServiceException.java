/*
 * Checked base exception whose constructors mirror those of Exception;
 * AmbienteIncorrectoException, XPDAxisFault and XPDRemoteException extend it, so one catch handles
 * all three.
 */
package mx.lanratix.timbrado.exception;

public class XPDWebServiceException extends Exception {
    
    public XPDWebServiceException() {
        super();
    }
    
    public XPDWebServiceException(String message){
        super(message);
    }
    
    public XPDWebServiceException(Throwable e){
        super(e);
    }
        
    public XPDWebServiceException(String message, Throwable e){
        super(message, e);
    }    
    
}
