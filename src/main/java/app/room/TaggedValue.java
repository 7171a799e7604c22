/*
 * Immutable pair of a value and a boolean flag; the String constructor fills the same two fields
 * as the Object one.
 */
package app.room;

public final class TaggedValue {
   public final boolean flag;
   public final Object value;

   public TaggedValue(Object value, boolean flag) {
      this.value = value;
      this.flag = flag;
   }

   public TaggedValue(String value, boolean flag) {
      this.flag = flag;
      this.value = value;
   }
}
