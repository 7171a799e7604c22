/*
 * Checks GaloisField.instance's multiply and inverse against fixed values: products that come back
 * to 1, products with a zero factor, and inverse for a few values. It also checks that inverse(0)
 * throws ArithmeticException.
 */
package math.galois;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaloisFieldTest {
    private final GaloisField field = GaloisField.instance;

    @Test
    public void multiplyWrapsAtGroupOrder() {
        // Multiplying expTable[927] by 3 gives 1, so that table entry is the inverse of 3.
        assertEquals(1, field.multiply(field.expTable[927], 3));
        assertEquals(1, field.multiply(928, 928));
        assertEquals(71, field.multiply(2, 500));
        assertEquals(0, field.multiply(0, 5));
        assertEquals(0, field.multiply(7, 0));
    }

    @Test
    public void inverseTimesValueIsOne() {
        for (int x : new int[] {1, 2, 3, 464, 928})
            assertEquals(1, field.multiply(field.inverse(x), x));
        assertEquals(1, field.inverse(1));
        // 928 is its own inverse, matching multiply(928, 928) == 1.
        assertEquals(928, field.inverse(928));
    }

    @Test(expected = ArithmeticException.class)
    public void inverseOfZeroThrows() {
        field.inverse(0);
    }
}
