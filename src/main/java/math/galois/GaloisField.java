/*
 * Precomputed exponent and log tables turn field multiplication and inversion into table lookups.
 * zero and one are constant polynomials over this field.
 */
package math.galois;


/*
 * Arithmetic in the prime field GF(929), with 3 as generator.
 */
public final class GaloisField {
   public final int[] expTable = new int[929];
   public final int[] logTable = new int[929];
   public final GaloisPolynomial zero;
   public final GaloisPolynomial one;
   public static final GaloisField instance = new GaloisField();

   public GaloisField() {
      int x = 1;
      int y;
      // expTable[y] is 3^y mod 929 for y from 0 to 928, so expTable[928] wraps back to 1.
      for(y = 0; y < 929; ++y) {
         this.expTable[y] = x;
         x = 3 * x % 929;
      }

      // The loop stops at 927 so that expTable[928] = 1 cannot overwrite logTable[1] = 0;
      // logTable[0] is never set.
      for(y = 0; y < 928; ++y) {
         this.logTable[this.expTable[y]] = y;
      }

      this.zero = new GaloisPolynomial(this, new int[]{0});
      this.one = new GaloisPolynomial(this, new int[]{1});
   }

   public final int inverse(int x) {
      if (x == 0) {
         throw new ArithmeticException();
      } else {
         // Gives 3^(928 - log x); for x = 3, log is 1 and expTable[927] is 310, because 3 * 310 =
         // 930 ≡ 1.
         return this.expTable[929 - this.logTable[x] - 1];
      }
   }

   public final int multiply(int x, int y) {
      // Exponents add modulo 928; multiply(3, 3) is expTable[2] = 9, and a zero factor returns 0
      // without a lookup.
      return x != 0 && y != 0 ? this.expTable[(this.logTable[x] + this.logTable[y]) % 928] : 0;
   }
}
