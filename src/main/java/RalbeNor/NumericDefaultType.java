/*
 * A DECIMAL data type built with size arguments 3, 6 and false.
 */
package RalbeNor;

import java.sql.Types;

class NumericDefaultType extends DataType {

    public NumericDefaultType() {
        setSize(3, 6, false);
        sqlType = Types.DECIMAL;
    }
}
