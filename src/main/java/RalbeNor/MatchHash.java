/*
 * Keeps three position tables keyed by hashes of the 2, 3 and 4 bytes at a position. hash computes
 * all three keys, the get methods read the stored positions, and update then records the new
 * position under those keys.
 */
package RalbeNor;

/**
 * Hash tables of the 2-, 3- and 4-byte prefixes at a position (CRC-table hash), each holding the
 * last position that had that hash.
 */
final class MatchHash
{
	private static final int[] CRC_TABLE = new int[256];
	private static final int HASH_2_MASK = (1 << 10) - 1;
	private static final int HASH_3_MASK = (1 << 16) - 1;

	static
	{
		for (int i = 0; i < 256; i++)
		{
			int r = i;
			for (int j = 0; j < 8; j++) r = (r & 1) != 0 ? r >>> 1 ^ 0xEDB88320 : r >>> 1;
			CRC_TABLE[i] = r;
		}
	}

	private final int hash4Mask;
	private final int[] hash2Table = new int[HASH_2_MASK + 1];
	private final int[] hash3Table = new int[HASH_3_MASK + 1];
	private final int[] hash4Table;
	private int hash2Value, hash3Value, hash4Value;

	/**
	 * Sizes the 4-byte table from the dictionary: dictSize 1<<23 gives mask 0x3FFFFF, and anything
	 * up to 128 KiB gives 0xFFFF.
	 */
	MatchHash(int dictSize)
	{
		int h = dictSize - 1;
		h |= h >>> 1;
		h |= h >>> 2;
		h |= h >>> 4;
		h |= h >>> 8;
		h >>>= 1;
		h |= 0xFFFF;
		// Halves masks above 1<<24 once, so dictSize 1<<26 gives 0xFFFFFF instead of 0x1FFFFFF.
		if (h > 1 << 24) h >>>= 1;
		hash4Table = new int[h + 1];
		hash4Mask = h;
	}

	/**
	 * Reads buf[off] through buf[off + 3], so four bytes must be available there.
	 */
	void hash(byte[] buf, int off)
	{
		int temp = CRC_TABLE[buf[off] & 0xFF] ^ buf[off + 1] & 0xFF;
		hash2Value = temp & HASH_2_MASK;
		temp ^= (buf[off + 2] & 0xFF) << 8;
		hash3Value = temp & HASH_3_MASK;
		temp ^= CRC_TABLE[buf[off + 3] & 0xFF] << 5;
		hash4Value = temp & hash4Mask;
	}

	int getPos2()
	{
		return hash2Table[hash2Value];
	}

	int getPos3()
	{
		return hash3Table[hash3Value];
	}

	int getPos4()
	{
		return hash4Table[hash4Value];
	}

	void update(int pos)
	{
		hash2Table[hash2Value] = pos;
		hash3Table[hash3Value] = pos;
		hash4Table[hash4Value] = pos;
	}

	/**
	 * Shifts every stored position down by offset; positions at or below it become 0.
	 */
	void normalize(int offset)
	{
		LzWindow.normalize(hash2Table, offset);
		LzWindow.normalize(hash3Table, offset);
		LzWindow.normalize(hash4Table, offset);
	}
}
