/*
 * Subtype of XPDWebServiceException; each of its constructors passes its message and cause
 * unchanged to the base class.
 */
package mx.lanratix.timbrado.exception;

public class XPDAxisFault extends XPDWebServiceException {
    
    public XPDAxisFault() {
        super();
    }
    
    public XPDAxisFault(String message){
        super(message);
    }
    
    public XPDAxisFault(Throwable e){
        super(e);
    }
        
    public XPDAxisFault(String message, Throwable e){
        super(message, e);
    }    
    
}
