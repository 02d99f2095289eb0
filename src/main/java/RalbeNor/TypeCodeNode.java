/*
 * Node whose constructor sets its type code to 17.
 */
package RalbeNor;

class TypeCodeNode extends TypedNode { public TypeCodeNode() { this.setTypeCode(17); } }
