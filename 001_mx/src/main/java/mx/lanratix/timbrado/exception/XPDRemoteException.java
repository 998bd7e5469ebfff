/*
 * Subtype of XPDWebServiceException whose constructors only forward message and cause, so it
 * carries no state of its own.
 */
package mx.lanratix.timbrado.exception;

public class XPDRemoteException extends XPDWebServiceException{
    
    public XPDRemoteException() {
        super();
    }
    
    public XPDRemoteException(String message){
        super(message);
    }
    
    public XPDRemoteException(Throwable e){
        super(e);
    }
    
    public XPDRemoteException(String message, Throwable e){
        super(message, e);
    }
    
}
