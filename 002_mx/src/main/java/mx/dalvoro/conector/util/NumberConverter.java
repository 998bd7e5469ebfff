/*
 * convertNumberToLetter rounds the amount to cents, spells the integer part through the recursive
 * convertir, and appends the currency word and the cents as NN/100. convertir takes off millions,
 * then thousands, then hundreds, and resto adds a space only when a remainder is left.
 */
package mx.dalvoro.conector.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount in Spanish words as Mexican invoices print it: "1234.50" gives
 * "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.".
 */
public class NumberConverter {

	/**
	 * Indexes 0 to 29 map directly to single words, and convertir uses this list only for n below
	 * 30.
	 */
	private static final String[] UNIDADES = { "CERO", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
			"DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE", "VEINTE",
			"VEINTIUN", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO",
			"VEINTINUEVE" };
	private static final String[] DECENAS = { "", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA",
			"NOVENTA" };
	private static final String[] CENTENAS = { "", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
			"SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS" };

	public static String convertNumberToLetter(String numero, String moneda) {
		// Rounds half-up to two places, so 10.005 becomes 10.01; text that is not a number throws
		// NumberFormatException.
		BigDecimal cantidad = new BigDecimal(numero.trim()).setScale(2, RoundingMode.HALF_UP);
		long entero = cantidad.longValue();
		// Cents come from the fractional part: 1234.50 leaves 0.50, which moved two places right
		// is 50.
		int centavos = cantidad.remainder(BigDecimal.ONE).movePointRight(2).intValue();
		// Only MXN becomes PESO or PESOS; any other currency code is printed as given.
		String unidad = "MXN".equals(moneda) ? (entero == 1 ? "PESO" : "PESOS") : moneda;
		// Whole millions take DE: 2000000 reads DOS MILLONES DE PESOS, while 2500000 gets no DE.
		String de = entero >= 1000000 && entero % 1000000 == 0 ? " DE " : " ";
		return convertir(entero) + de + unidad + String.format(" %02d/100", centavos) + ("MXN".equals(moneda) ? " M.N." : "");
	}

	private static String convertir(long n) {
		if (n >= 1000000) {
			// 1000000 gives UN MILLON, and 3000000 gives TRES MILLONES through recursion.
			return (n / 1000000 == 1 ? "UN MILLON" : convertir(n / 1000000) + " MILLONES") + resto(n % 1000000);
		}
		if (n >= 1000) {
			// 1000 is MIL without UN, and 21000 becomes VEINTIUN MIL.
			return (n / 1000 == 1 ? "MIL" : convertir(n / 1000) + " MIL") + resto(n % 1000);
		}
		if (n >= 100) {
			// Exactly 100 is CIEN, and 101 to 199 use CIENTO, so 150 is CIENTO CINCUENTA.
			return (n == 100 ? "CIEN" : CENTENAS[(int) (n / 100)]) + resto(n % 100);
		}
		if (n >= 30) {
			// 45 gives CUARENTA Y CINCO, and 40 gives just CUARENTA.
			return DECENAS[(int) (n / 10)] + (n % 10 == 0 ? "" : " Y " + UNIDADES[(int) (n % 10)]);
		}
		// Zero reaches here only as a whole amount, giving CERO, because resto never passes 0.
		return UNIDADES[(int) n];
	}

	private static String resto(long n) {
		return n == 0 ? "" : " " + convertir(n);
	}
}
