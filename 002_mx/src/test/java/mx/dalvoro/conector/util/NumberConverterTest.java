/*
 * Checks, row by row, that NumberConverter.convertNumberToLetter turns each decimal string with
 * currency MXN into the exact uppercase Spanish peso wording, with cents written as NN/100 M.N.
 */
package mx.dalvoro.conector.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberConverterTest {

	@Test
	public void cantidadEnLetra() {
		String[][] casos = {
				{ "1234.50", "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N." },
				{ "0", "CERO PESOS 00/100 M.N." },
				{ "1", "UN PESO 00/100 M.N." },
				{ "16.5", "DIECISEIS PESOS 50/100 M.N." },
				{ "21021", "VEINTIUN MIL VEINTIUN PESOS 00/100 M.N." },
				{ "31.999", "TREINTA Y DOS PESOS 00/100 M.N." },
				{ "100", "CIEN PESOS 00/100 M.N." },
				{ "115", "CIENTO QUINCE PESOS 00/100 M.N." },
				{ "579000", "QUINIENTOS SETENTA Y NUEVE MIL PESOS 00/100 M.N." },
				{ "1000000", "UN MILLON DE PESOS 00/100 M.N." },
				{ "2001001.07", "DOS MILLONES MIL UN PESOS 07/100 M.N." } };
		for (String[] caso : casos) {
			assertEquals(caso[1], NumberConverter.convertNumberToLetter(caso[0], "MXN"));
		}
	}
}
