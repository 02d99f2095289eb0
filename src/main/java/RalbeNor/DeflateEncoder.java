/*
 * Compresses bytes into raw Deflate blocks with dynamic Huffman codes. deflate feeds input through
 * a MatchFinder and records literals and matches in buffers of 16384 entries, counting symbol
 * frequencies as it goes. When the buffers fill, writeBlock emits a block and reset clears the
 * state. A final block is always written.
 */
package RalbeNor;

public class DeflateEncoder {

	// order in which the code length alphabet is written
	byte[]
		codeLengthOrder = new byte[19];
	HuffmanTree
		literalTree,
		distanceTree;
	CodeLengthTree lengthTree;
	/**
	 * For a literal, symbols holds the byte and distances holds 0. For a match, symbols holds
	 * length minus 3 and distances holds the 1-based distance, so a zero distance marks a literal.
	 */
	byte[]
		symbols;
	short[]
		distances;
	int count;

	/**
	 * Compresses data into raw Deflate blocks (RFC 1951, no zlib or gzip wrapper): a MatchFinder
	 * picks the longest match of 3 or more bytes at each position, else a literal.
	 */
	public static byte[] deflate(byte[] data)
	{
		BitWriter writer = new BitWriter();
		DeflateEncoder encoder = new DeflateEncoder();
		MatchFinder finder = new MatchFinder(32768, 4096, 273, 64, 258, 0);
		int off = 0;
		do
		{
			// fillWindow's result advances off. With empty input the loop runs once, and only the
			// final end-of-block block is written.
			off += finder.fillWindow(data, off, data.length - off);
			if (off == data.length) finder.setFinishing();
			while (finder.hasEnoughData(0))
			{
				Matches matches = finder.getMatches();
				// The last entry is taken as the longest match. Anything shorter than 3 bytes goes
				// out as a literal of the current byte.
				int best = matches.count - 1;
				boolean full;
				if (best >= 0 && matches.lengths[best] >= 3)
				{
					// The finder's distance is one less than the Deflate distance, hence the +1.
					full = encoder.encodeMatch(matches.lengths[best], matches.distances[best] + 1);
					finder.skipBytes(matches.lengths[best] - 1);
				}
				else full = encoder.encodeLiteral(finder.buf[finder.readPos] & 0xff);
				if (full)
				{
					encoder.writeBlock(writer, false);
					encoder.reset();
				}
			}
		}
		while (off < data.length);
		encoder.writeBlock(writer, true);
		return writer.toByteArray();
	}

	public DeflateEncoder()
	{
		codeLengthOrder[0] = 16;
		codeLengthOrder[1] = 17;
		codeLengthOrder[2] = 18;
		codeLengthOrder[3] = 0;
		codeLengthOrder[4] = 8;
		codeLengthOrder[5] = 7;
		codeLengthOrder[6] = 9;
		codeLengthOrder[7] = 6;
		codeLengthOrder[8] = 10;
		codeLengthOrder[9] = 5;
		codeLengthOrder[10] = 11;
		codeLengthOrder[11] = 4;
		codeLengthOrder[12] = 12;
		codeLengthOrder[13] = 3;
		codeLengthOrder[14] = 13;
		codeLengthOrder[15] = 2;
		codeLengthOrder[16] = 14;
		codeLengthOrder[17] = 1;
		codeLengthOrder[18] = 15;
		literalTree = new HuffmanTree(286, 15);
		distanceTree = new HuffmanTree(30, 15);
		lengthTree = new CodeLengthTree(19, 7);
		symbols = new byte[16384];
		distances = new short[16384];
		count = 0;
	}

	public void reset()
	{
		literalTree = new HuffmanTree(286, 15);
		distanceTree = new HuffmanTree(30, 15);
		lengthTree = new CodeLengthTree(19, 7);
		for (int k = 0; k < 16384; k++)
		{
			symbols[k] = 0;
			distances[k] = 0;
		}
		count = 0;
	}

	/**
	 * Maps length minus 3 to symbols 257 to 285. Each loop pass halves the value and adds 4 to k:
	 * length 19 gives 16, then 8 with k 261, then 4 with k 265, so the result is 269.
	 */
	private int lengthCode(int lengthMinus3)
	{
		if (lengthMinus3 == 255)
			return 285;
		int k = 257;
		for (; lengthMinus3 >= 8; lengthMinus3 >>= 1)
			k += 4;
		return k + lengthMinus3;
	}

	/**
	 * Takes a distance of 1 or more. Example: distance 5 becomes 4, which is above 3, so k = 2 and
	 * distance = 2, giving code 4.
	 */
	private int distanceCode(int distance)
	{
		distance--;
		int k = 0;
		if (distance > 511)
		{
			k += 16;
			distance >>= 8;
		}
		if (distance > 31)
		{
			k += 8;
			distance >>= 4;
		}
		if (distance > 7)
		{
			k += 4;
			distance >>= 2;
		}
		if (distance > 3)
		{
			k += 2;
			distance >>= 1;
		}
		return k + distance;
	}

	public boolean encodeLiteral(int literal)
	{
		symbols[count] = (byte)literal;
		distances[count] = 0;
		count++;
		literalTree.freqs[literal]++;
		return count == 16384;
	}

	public boolean encodeMatch(int length, int distance)
	{
		symbols[count] = (byte)(length - 3);
		distances[count] = (short)distance;
		count++;
		literalTree.freqs[lengthCode(length - 3)]++;
		distanceTree.freqs[distanceCode(distance)]++;
		return count == 16384;
	}

	public void writeBlock(BitWriter writer, boolean last)
		throws CodecException
	{
		// Counts the end-of-block symbol once so it gets a code.
		literalTree.freqs[256]++;
		literalTree.buildLengths();
		distanceTree.buildLengths();
		literalTree.buildCodes();
		distanceTree.buildCodes();
		literalTree.countLengthFrequencies(lengthTree);
		distanceTree.countLengthFrequencies(lengthTree);
		lengthTree.build();
		// HCLEN cannot be below 4. The count grows to one past the last nonzero length in
		// transmission order.
		int lengthCodes = 4;
		for (int index = 18; index > lengthCodes; index--)
			if (lengthTree.lengths[codeLengthOrder[index]] != 0)
				lengthCodes = index + 1;

		// The header is the final-block bit, type 2 (dynamic Huffman), then HLIT, HDIST and HCLEN
		// less 257, 1 and 4.
		writer.writeBits(((last) ? 1 : 0), 1);
		writer.writeBits(2, 2);
		writer.writeBits(literalTree.getCodeCount() - 257, 5);
		writer.writeBits(distanceTree.getCodeCount() - 1, 5);
		writer.writeBits(lengthCodes - 4, 4);
		for (int index = 0; index < lengthCodes; index++)
			writer.writeBits(lengthTree.lengths[codeLengthOrder[index]], 3);

		literalTree.writeLengths(writer, lengthTree);
		distanceTree.writeLengths(writer, lengthTree);
		literalTree.setWriter(writer);
		distanceTree.setWriter(writer);
		for (int index = 0; index < count; index++)
			if (distances[index] == 0)
				literalTree.writeSymbol((symbols[index] & 0xff));
			else
			{
				int length = symbols[index] & 0xff;
				int distance = distances[index] & 0xffff;
				int lengthSymbol = lengthCode(length);
				int distanceSymbol = distanceCode(distance);
				literalTree.writeSymbol(lengthSymbol);
				// Symbols 261 to 284 carry (symbol - 261) / 4 extra bits from length minus 3. For
				// example, 265 sends 8 or 9 as one bit, 0 or 1.
				if (lengthSymbol >= 261 && lengthSymbol <= 284)
				{
					int lengthOffset = lengthSymbol - 261;
					int lengthExtraBits = lengthOffset / 4;
					writer.writeBits(length & (1 << lengthExtraBits) - 1, lengthExtraBits);
				}
				distanceTree.writeSymbol(distanceSymbol);
				// Distance 6 gives symbol 4, so it sends 1 extra bit of value 1, the low bit of 5.
				if (distanceSymbol >= 4)
				{
					int distanceOffset = distanceSymbol - 2;
					int distanceExtraBits = distanceOffset / 2;
					writer.writeBits((distance - 1) & (1 << distanceExtraBits) - 1, distanceExtraBits);
				}
			}

		literalTree.writeSymbol(256);
	}
}
