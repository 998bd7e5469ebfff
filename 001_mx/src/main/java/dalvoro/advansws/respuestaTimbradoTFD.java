/*
 * Extends respuesta with timbre, only the TimbreFiscalDigital element in the tests.
 */
package dalvoro.advansws;

public class respuestaTimbradoTFD extends respuesta {

	private String timbre;

	public String getTimbre() {
		return timbre;
	}

	public void setTimbre(String timbre) {
		this.timbre = timbre;
	}
}
