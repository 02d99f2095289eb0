package RalbeNor;

import java.util.PriorityQueue;

/**
 * A Deflate Huffman code (RFC 1951 3.2.2): symbol frequencies, code lengths limited to maxBits,
 * canonical codes stored bit-reversed for the LSB-first BitWriter, and the run-length coding of the
 * lengths through the code-length tree (symbols 16, 17, 18).
 */
class HuffmanTree
{
	public final int[] freqs;
	public final int[] lengths;
	final int[] codes;
	final int maxBits;
	private BitWriter writer;

	HuffmanTree(int symbols, int maxBits)
	{
		freqs = new int[symbols];
		lengths = new int[symbols];
		codes = new int[symbols];
		this.maxBits = maxBits;
	}

	/** Sets the code lengths; frequencies are halved until the longest code fits maxBits. */
	void buildLengths()
	{
		int[] f = freqs.clone();
		while (!tryLengths(f))
			for (int i = 0; i < f.length; i++)
				if (f[i] > 0) f[i] = (f[i] + 1) / 2;
	}

	private boolean tryLengths(int[] f)
	{
		int n = f.length;
		java.util.Arrays.fill(lengths, 0);
		int used = 0, last = -1;
		for (int i = 0; i < n; i++)
			if (f[i] > 0)
			{
				used++;
				last = i;
			}
		if (used < 2)
		{
			// A complete code needs two symbols: the used one (if any) and one more.
			int first = last < 0 ? 0 : last;
			lengths[first] = 1;
			lengths[first == 0 ? 1 : 0] = 1;
			return true;
		}
		int[] parent = new int[2 * n];
		long[] weight = new long[2 * n];
		PriorityQueue<Integer> queue = new PriorityQueue<>((a, b) -> weight[a] != weight[b] ? Long.compare(weight[a], weight[b]) : Integer.compare(a, b));
		for (int i = 0; i < n; i++)
			if (f[i] > 0)
			{
				weight[i] = f[i];
				queue.add(i);
			}
		int next = n;
		while (queue.size() > 1)
		{
			int a = queue.poll(), b = queue.poll();
			weight[next] = weight[a] + weight[b];
			parent[a] = next;
			parent[b] = next;
			queue.add(next++);
		}
		int root = next - 1;
		for (int i = 0; i < n; i++)
		{
			if (f[i] == 0) continue;
			int depth = 0;
			for (int node = i; node != root; node = parent[node]) depth++;
			if (depth > maxBits) return false;
			lengths[i] = depth;
		}
		return true;
	}

	/** Canonical codes from the lengths, bit-reversed for LSB-first output. */
	void buildCodes()
	{
		int[] count = new int[maxBits + 1];
		for (int len : lengths) count[len]++;
		count[0] = 0;
		int[] nextCode = new int[maxBits + 2];
		int code = 0;
		for (int bits = 1; bits <= maxBits; bits++)
		{
			code = (code + count[bits - 1]) << 1;
			nextCode[bits] = code;
		}
		for (int i = 0; i < lengths.length; i++)
			if (lengths[i] != 0) codes[i] = Integer.reverse(nextCode[lengths[i]]++) >>> (32 - lengths[i]);
	}

	/** The number of codes to send: the last non-zero length plus one, at least 1. */
	int getCodeCount()
	{
		int n = lengths.length;
		while (n > 1 && lengths[n - 1] == 0) n--;
		return n;
	}

	void countLengthFrequencies(CodeLengthTree tree)
	{
		runLengths(null, tree);
	}

	void writeLengths(BitWriter out, CodeLengthTree tree)
	{
		runLengths(out, tree);
	}

	// Run-length codes the lengths: 16 repeats the previous length 3-6 times, 17 a zero 3-10 times,
	// 18 a zero 11-138 times. Without out it only counts the code-length symbols.
	private void runLengths(BitWriter out, CodeLengthTree tree)
	{
		int n = getCodeCount();
		int i = 0;
		while (i < n)
		{
			int len = lengths[i];
			int run = 1;
			while (i + run < n && lengths[i + run] == len) run++;
			if (len == 0 && run >= 3)
			{
				run = Math.min(run, 138);
				if (run >= 11) emit(out, tree, 18, run - 11, 7);
				else emit(out, tree, 17, run - 3, 3);
				i += run;
			}
			else if (len != 0 && run >= 4)
			{
				emit(out, tree, len, 0, 0);
				run = Math.min(run - 1, 6);
				emit(out, tree, 16, run - 3, 2);
				i += 1 + run;
			}
			else
			{
				emit(out, tree, len, 0, 0);
				i++;
			}
		}
	}

	private static void emit(BitWriter out, CodeLengthTree tree, int symbol, int extra, int extraBits)
	{
		if (out == null)
		{
			tree.freqs[symbol]++;
			return;
		}
		out.writeBits(tree.codes[symbol], tree.lengths[symbol]);
		out.writeBits(extra, extraBits);
	}

	void setWriter(BitWriter writer)
	{
		this.writer = writer;
	}

	void writeSymbol(int symbol)
	{
		writer.writeBits(codes[symbol], lengths[symbol]);
	}
}
