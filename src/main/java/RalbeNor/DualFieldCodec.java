/*
 * Encodes and decodes a pair of FieldCodec values as one tagged element. write nests both parts in
 * a temporary writer and wraps them with the tag, and scan decodes the parts in the same order.
 */
package RalbeNor;

class DualFieldCodec
        extends BaseCodec {
    FieldCodec firstPart;
    FieldCodec secondPart;

    public DualFieldCodec() {
        this.firstPart = new FieldCodec();
        this.secondPart = new FieldCodec();
        this.tag = 48;
    }

    @Override
    public void write(BinaryWriter writer) {
        BinaryWriter element = new BinaryWriter();
        this.firstPart.write(element);
        this.secondPart.write(element);
        element.wrap(this.tag);
        writer.writeRaw(element.toByteArray());
    }

    @Override
    protected int scan(byte[] data, int offset) {
        // The second part starts where the first one stopped. An invalid part ends the scan at the
        // position it returned, without calling finishScan.
        int position = this.firstPart.decode(data, offset);
        if (!this.firstPart.valid) {
            return position;
        }
        int nextPosition = this.secondPart.decode(data, position);
        if (!this.secondPart.valid) {
            return nextPosition;
        }
        return finishScan(data, nextPosition);
    }
}
