/*
 * Node that calls configure(23, 4, false) and sets mode to 3.
 */
package RalbeNor;

class ConfigNode extends ByteStringBuilder { public ConfigNode() { this.configure(23, 4, false); this.mode = 3; } }
