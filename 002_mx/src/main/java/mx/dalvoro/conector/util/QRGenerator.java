/*
 * Encodes a text as a 222-pixel square QR code PNG held in memory, and returns it as a stream that
 * can be read once.
 */
package mx.dalvoro.conector.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QRGenerator {
	
	public QRGenerator(){
	
	}
	
	public static InputStream getQR(String textQR){
		  
		  InputStream in = null;
		  QRCodeWriter writer = new QRCodeWriter();
		  
		try {
		
			BitMatrix bitMatrix = writer.encode(textQR, BarcodeFormat.QR_CODE, 222, 222);
	
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    MatrixToImageWriter.writeToStream(bitMatrix, "png", out);	
		    in = new ByteArrayInputStream(out.toByteArray());
		    
		} catch (WriterException | IOException e) {
			// Return an empty image stream on failure
			in = new ByteArrayInputStream(new byte[0]);
			e.printStackTrace();
		}
		
		  return in;
	}

}
