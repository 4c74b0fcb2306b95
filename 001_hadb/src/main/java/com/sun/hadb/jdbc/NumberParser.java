package com.sun.hadb.jdbc;

/**
* Parses a decimal number string, optionally carrying an exponent, into a
* fixed-width character array of digits followed by a sign character.
*/

public class NumberParser {

	private static final int T_EXPMARK = 1;
	private static final int T_PLUS = 2;
	private static final int T_MINUS = 3;
	private static final int T_DECPOINT = 4;
	private static final int T_DIGIT = 5;
	private static final int T_UNKNOWN = 6;


	/**
	* Takes a String and converts it to a character array of digits.
	* <p>
	* The integer part is padded with leading zeros to
	* <code>precision - scale</code> digits, the decimals are truncated or
	* padded with zeros to <code>scale</code> digits, and the last character
	* is the sign: '&lt;' for positive and ';' for negative values. If the
	* length including the sign would be odd, one more leading zero is added.
	* An exponent is expanded before the conversion.
	*
	* @param s the String to parse
	* @param precision the precision of the decimal value
	* @param scale the scale of the decimal value
	* @return an array of chars containing the number
	*/

	public static char[] parse(String s, int precision, int scale)  
		throws ArithmeticException, NumberFormatException {

		int intSign = 1;
		int expSign = 1;
		int i;
		int slen;
		int blen;
		int exp;   //Exponent

		//Contains the length of the digits in for each section
		int intLen = 0;
		int decLen = 0;
		int expLen = 0;
		
		//Contains the starting point of each string in inbuf
		int expStart = -1;
		int decStart = -1;
		int intStart = -1;		
		int pos   = 0;
		int type  = -1;

		int state = 0;			//Indicates the current State

		char c;

		char inbuf[]; //characters to parse

		// Every character is classified before the state switch, so any character other than
		// digits, sign, '.', 'e' or 'E' is rejected whatever the state.
		inbuf = s.toCharArray();
		slen  = inbuf.length;


		for (i=0; i<slen; i++) {
			c = inbuf[i];
			type = getType(c);

			if (type == T_UNKNOWN) {
				throw new NumberFormatException(s);
			}

			// States: 0 start, 1 after sign, 2 integer digits, 3 after '.', 4 decimals, 5 after
			// the exponent mark, 6 after the exponent sign, 7 exponent digits. Input may end in
			// any state, so "", "-", "." and "1." are accepted. The first two yield all zeros.
			switch (state) {
				case 0:     //Start
					if (type == T_PLUS) {
						intSign = 1;
						state   = 1;
					} else if (type == T_MINUS) {
						intSign = -1;
						state   = 1;
					} else if (type == T_DECPOINT) {
						state   = 3;
					} else if (type == T_DIGIT) {
						state   = 2;						
						intStart= i;
						intLen++;
					} else {
						throw new NumberFormatException(s);
					}
					break;
				case 1: //After sign
					if (type == T_DIGIT) {
						intStart= i;
						intLen++;
						state = 2;
					} else if (type == T_DECPOINT) {
						state = 3;
					} else {
						throw new NumberFormatException(s);
					}
					break;

				case 2: //Reading Integer
					if (type == T_DIGIT) {
						intLen++;
					} else if (type == T_DECPOINT) {
						state = 3;
					} else if (type == T_EXPMARK) {
						state = 5;
					} else {
						throw new NumberFormatException(s);
					}
					break;

				case 3: //After Decpoint
					if (type == T_DIGIT) {
						decStart = i;
						decLen++;
						state = 4;
					} else if (type == T_EXPMARK) {
						state   = 5;
					} else {
						throw new NumberFormatException(s);
					}

					break;

				case 4: //Reading decimals
					if (type == T_DIGIT) {
						decLen++;
					} else if (type == T_EXPMARK) {
						state = 5;
					} else {
						throw new NumberFormatException(s);
					}

					break;

				case 5: //Exponent
					if (type == T_PLUS) {
						expSign = 1;
						state = 6;
					} else if (type == T_MINUS) {
						expSign = -1;
						state = 6;
					} else if (type == T_DIGIT) {
						//Exponent & 1st digit
						expStart = i;
						expLen++;
						state = 7;
					} else {
						throw new NumberFormatException(s);
					}

					break;

				case 6: //Exponent parsing

					if (type == T_DIGIT) {
						expStart = i; //Track exponent start
						expLen++;
						state = 7;
					} else {
						throw new NumberFormatException(s);
					}

					break;

				case 7:
					if (type == T_DIGIT) {
						expLen++;
					} else {
						throw new NumberFormatException(s);
					}

					break;
				default:
					break;
			} // Switch
		}  //For


		//If we have an exponent it needs calculating
		if (expLen > 0) {
			
			// calcExponent returns the absolute value, and expSign carries the direction.
			exp = calcExponent(inbuf, expStart, expLen);

			StringBuffer sb = new StringBuffer();

			//If the exponent is positive then we just need to 
			//expand the integer part by the exponent decimals
			if (expSign > 0) {
				if (intSign < 0) {
					sb.append('-');
				}

				//Put in integer part
				for (i=0; i<intLen; i++) {
					sb.append(inbuf[intStart+i]);
				}

				pos = 0;

				//Add into the integer part until you reach 
				//the exponent 
				for (i=0; i<exp; i++) {
					if (i<decLen) {
						sb.append(inbuf[decStart+i]);
					} else {
						sb.append('0');
					}

					pos++;
				}

				if (pos < decLen) {
					sb.append('.');
					for (i=pos; i<decLen; i++) {
						sb.append(inbuf[decStart+i]);
					}
				}
			} else {
				//Exponent is negative.  This means we 
				//will be shifting the integer right 
				//using the decimals. So reverse the 
				//integer and decimals and shift by 
				//the absolute value of the exponent.

				//Reverse the decimals here
				for (i=0; i<decLen; i++) {
					sb.append(inbuf[decStart+decLen-i-1]);					
				}

				for (i=0; i<exp; i++) {
					if (i>=intLen) {
						sb.append('0');						
					} else {
						sb.append(inbuf[intStart+intLen-i-1]);
					}
				}

				if (exp >= intLen) {
					sb.append(".0");					
				} else {
					sb.append(".");
					//Append the rest of the digits
					for (i=0; i<(intLen-exp); i++) {
						sb.append(inbuf[intStart+intLen-exp-i-1]);
					}
				}

				if (intSign < 0) {
					sb.append('-');
				}

				//Re-reverse the string to correct
				sb = sb.reverse();
			}
			return parse(sb.toString(), precision, scale);
		}

		// Worked example: "12.3" with precision 4 and scale 2 has intdigits 2. blen is 5, which is
		// odd, so both grow by one and the result is "01230<".
		int intdigits = precision - scale;

		//If we have too many digits to fit in the integer part,
		//only a single zero may be dropped
		if (intLen > intdigits) {
			// The leading zero of values like "0.5" is dropped so that they fit when precision
			// equals scale.
			if((intLen==1) && (inbuf[intStart] == '0')) {
				intLen--;
			} else {
				throw new ArithmeticException("Number out of range");
			}
		}

		//Counting the length of the Sign field in precision
		// If the length of buf is odd (including the Sign field), 
		// pad with one more zero
		pos = 0;
		blen = precision + 1;
		if((blen%2)!=0) {
			blen++;
			intdigits++;
		}
		char buf[] = new char[blen];

		//Pad the integer part with leading zeros
		for (i=0; i<intdigits-intLen; i++) {
			buf[pos] = '0';
			pos++;
		}

		for (i=0; i<intLen; i++) {
			buf[pos] = inbuf[intStart + i];
			pos++;
		}

		for (i=0; i<scale; i++) {
			if (i>=decLen) {
				buf[pos] = '0';
			} else {
				buf[pos] = inbuf[decStart+i];
			}

			pos++;
		}

		//Positive : < ; ASCII 60
		//Negative : ; ASCII 59
		buf[pos] = (intSign > 0) ? '<' : ';';

		return buf;
	}


	/**
	* Returns the type of char
	* @param c the character to test
	* @return the type of character
	*/
	private static int getType(char c) {

		if (c == 'E' || c == 'e') {
			return T_EXPMARK;
		} else if (c == '.') {
			return T_DECPOINT;
		} else if (c == '-') {
			return T_MINUS;
		} else if (c == '+') {
			return T_PLUS;
		} else if (Character.isDigit(c)) {
			return T_DIGIT;
		} else {
			return T_UNKNOWN;
		}
	}

	/**
	* Returns the exponent for the string representing the number
	*/

	private static int calcExponent(char buf[], int start, int count) 
		throws NumberFormatException {


		int decade = 1;
		int exp    = 0;
		int val;

		// Walks from the last digit with a growing power of ten: "12" gives 2*1 + 1*10 = 12.
		for (int i=start+count-1; i>=start; i--) {
			val = buf[i]-0x30;

			if (val < 0 || val > 9) {
				throw new NumberFormatException("Invalid digit in exponent");
			}

			exp = exp + (val * decade);			
			decade = decade * 10;
		}

		return exp;
	}	


	public static void main(String args[]) throws Exception {

		if (args.length != 3) {
			System.err.println("usage: NumberParser <string> <precision> <scale>");
		} else {

			int prec  = Integer.parseInt(args[1]);
			int scale = Integer.parseInt(args[2]);

			System.out.println(new String(parse(args[0], prec, scale)));
		}
	}
}
