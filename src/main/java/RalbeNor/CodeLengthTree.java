package RalbeNor;

/** The Huffman code of the code lengths (alphabet 0-18). */
class CodeLengthTree extends HuffmanTree
{
	CodeLengthTree(int symbols, int maxBits)
	{
		super(symbols, maxBits);
	}

	void build()
	{
		buildLengths();
		buildCodes();
	}
}
