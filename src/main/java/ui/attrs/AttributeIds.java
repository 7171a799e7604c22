/*
 * Static tables of attribute resource ids. Each array name counts its framework (android) and app
 * entries, and the inline comments mark where each group starts. Within every array the ids are in
 * ascending order, and framework ids come before app ids. The first and last arrays both begin
 * with 16843173.
 */
package ui.attrs;

public abstract class AttributeIds {
    public static final int[] threeFrameworkTwoAppAttrs = {
                //android:attr
        16843173,
        16843551,
        16844359,
                //app:attr
        2130968626,
        2130969145
    };
    public static final int[] sevenAppAttrs = {
                //app:attr
        2130969042,
        2130969043,
        2130969044,
        2130969045,
        2130969046,
        2130969047,
        2130969048
    };
    public static final int[] fiveFrameworkFiveAppAttrs = {
                //android:attr
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
                //app:attr
        2130969040,
        2130969049,
        2130969050,
        2130969051,
        2130969706
    };
    public static final int[] twelveFrameworkAttrs = {
                //android:attr
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    public static final int[] twoFrameworkAttrs = {
                //android:attr
        16843173,
        16844052
    };
}
