/*
 * Field with size 12 that writes its data using that size.
 */
package RalbeNor;

class FixedLengthField extends FieldBase { public FixedLengthField() { this.size = 12; } @Override public void writeTo(FieldWriter writer) throws CodecException { writer.write(this.data, this.size); } }
