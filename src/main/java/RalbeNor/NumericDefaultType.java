package RalbeNor;

class NumericDefaultType extends DataType {

    public NumericDefaultType() {
        setSize(3, 6, false);
        // 3 is the JDBC type code for DECIMAL.
        sqlType = 3;
    }
}
