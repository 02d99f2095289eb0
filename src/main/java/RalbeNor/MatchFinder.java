package RalbeNor;

/**
 * A binary-tree match finder.
 */
final class MatchFinder extends LzWindow {
    private final MatchHash hash;
    private final int[] tree;
    private final Matches matches;
    private final int cutValue;
    private final int cyclicSize;
    private int cyclicPos = -1;
    private int pos;

    MatchFinder(int dictionarySize, int keepSizeBefore, int keepSizeAfter,
                int niceLen, int matchLenMax, int depthLimit) {
        super(dictionarySize, keepSizeBefore, keepSizeAfter,
                niceLen, matchLenMax);

        // One slot more than the dictionary, so a distance of exactly dictionarySize still passes
        // the delta < cyclicSize checks.
        cyclicSize = dictionarySize + 1;
        // Starting pos at cyclicSize means a link value of 0 always gives delta >= cyclicSize,
        // which ends every tree walk.
        pos = cyclicSize;

        hash = new MatchHash(dictionarySize);
        // Each cyclic slot owns two links, at indices 2*slot and 2*slot+1.
        tree = new int[cyclicSize * 2];

        // Recorded lengths strictly increase from 2 up to niceLen, so at most niceLen - 1
        // entries are needed.
        matches = new Matches(niceLen - 1);
        // With no depth limit given, niceLen 273 yields 16 + 136 = 152.
        cutValue = depthLimit > 0 ? depthLimit : 16 + niceLen / 2;
    }

    /**
     * Moves to the next byte and possibly normalizes the hash tables
     * and the tree.
     *
     * @return number of bytes available, including the current byte
     */
    private int advance() {
        int len = movePos(niceLen, 4);

        if (len != 0) {
            // Normalize before the position counter overflows.
            if (++pos == Integer.MAX_VALUE) {
                // After subtracting this offset pos equals cyclicSize. Hash and tree get the same
                // offset, so every distance stays unchanged.
                final int normalizationOffset
                        = Integer.MAX_VALUE - cyclicSize;

                hash.normalize(normalizationOffset);
                normalize(tree, normalizationOffset);

                pos -= normalizationOffset;
            }

            // cyclicPos stays in 0..cyclicSize-1 and names the tree slot of the current byte.
            if (++cyclicPos == cyclicSize)
                cyclicPos = 0;
        }

        return len;
    }

    @Override
    public Matches getMatches() {
        matches.count = 0;

        int matchLenLimit = matchLenMax;
        int niceLenLimit = niceLen;
        int avail = advance();

        // Near the end of input both limits shrink to the available bytes, so comparisons stay
        // inside the data.
        if (avail < matchLenLimit) {
            if (avail == 0)
                return matches;

            matchLenLimit = avail;
            if (niceLenLimit > avail)
                niceLenLimit = avail;
        }

        hash.hash(buf, readPos);
        // The hash positions are read before update stores pos, so they refer to earlier
        // occurrences.
        int delta2 = pos - hash.getPos2();
        int delta3 = pos - hash.getPos3();
        int currentMatch = hash.getPos4();

        hash.update(pos);

        int maxLen = 0;

        // See if the hash from the first two bytes found a match.
        if (delta2 < cyclicSize && buf[readPos - delta2] == buf[readPos]) {
            maxLen = 2;
            matches.lengths[0] = 2;
            // Distances are stored minus one: the immediately preceding byte, delta 1, is stored
            // as 0.
            matches.distances[0] = delta2 - 1;
            matches.count = 1;
        }

        // See if the hash from the first three bytes found a match that
        // is different from the match possibly found by the two-byte hash.
        if (delta2 != delta3 && delta3 < cyclicSize
                && buf[readPos - delta3] == buf[readPos]) {
            maxLen = 3;
            matches.distances[matches.count++] = delta3 - 1;
            // From here delta2 holds the distance of the last candidate, which the extension loop
            // below compares against.
            delta2 = delta3;
        }

        // If a match was found, see how long it is.
        if (matches.count > 0) {
            while (maxLen < matchLenLimit
                    && buf[readPos + maxLen - delta2]
                    == buf[readPos + maxLen])
                ++maxLen;

            // Only the last entry gets the extended length; an earlier two-byte entry keeps length
            // 2.
            matches.lengths[matches.count - 1] = maxLen;

            // Return if it is long enough.
            if (maxLen >= niceLenLimit) {
                // Even on an early return the current position must still enter the tree, which
                // skip does.
                skip(niceLenLimit, currentMatch);
                return matches;
            }
        }

        // Long enough match wasn't found so easily. Look for better matches
        // from the binary tree.
        if (maxLen < 3)
            maxLen = 3;

        int depth = cutValue;

        // The current position becomes the new root; its two links are filled while walking down.
        int ptr0 = (cyclicPos << 1) + 1;
        int ptr1 = cyclicPos << 1;
        int len0 = 0;
        int len1 = 0;
        while (true) {
            int delta = pos - currentMatch;

            // Return if the search depth limit has been reached or
            // if the distance of the potential match exceeds the
            // dictionary size.
            if (depth-- == 0 || delta >= cyclicSize) {
                // Closing both open links keeps the tree consistent when the walk stops early.
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                return matches;
            }

            // Candidate slot in the cyclic buffer, wrapping when delta exceeds cyclicPos. For
            // example, cyclicPos 2, delta 5 and cyclicSize 10 give slot 7, pair 14.
            int pair = (cyclicPos - delta
                    + (delta > cyclicPos ? cyclicSize : 0))
                    << 1;
            // Both sides already share at least min(len0, len1) leading bytes with the current
            // data, so comparison starts there.
            int len = Math.min(len0, len1);

            if (buf[readPos + len - delta]
                    == buf[readPos + len]) {
                // Calculate the length of the match.
                while (++len < matchLenLimit)
                    if (buf[readPos + len - delta]
                            != buf[readPos + len])
                        break;

                // Use the longest match found so far.
                if (len > maxLen) {
                    maxLen = len;
                    matches.lengths[matches.count] = len;
                    matches.distances[matches.count] = delta - 1;
                    ++matches.count;

                    if (len >= niceLenLimit) {
                        // The candidate's children are taken over and the candidate drops out,
                        // because the current position replaces it.
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return matches;
                    }
                }
            }

            // Bytes compare unsigned. A smaller candidate byte hangs the candidate on the ptr1
            // side and the walk continues through its pair+1 link.
            if ((buf[readPos + len - delta]
                    & 0xFF)
                    < (buf[readPos + len]
                    & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            } else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }
    }

    private void skip(int niceLenLimit, int currentMatch) {
        int depth = cutValue;

        int ptr0 = (cyclicPos << 1) + 1;
        int ptr1 = cyclicPos << 1;
        int len0 = 0;
        int len1 = 0;

        while (true) {
            int delta = pos - currentMatch;

            // Return if the search depth limit has been reached or
            // if the distance of the potential match exceeds the
            // dictionary size.
            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                return;
            }

            int pair = (cyclicPos - delta
                    + (delta > cyclicPos ? cyclicSize : 0))
                    << 1;
            int len = Math.min(len0, len1);

            if (buf[readPos + len - delta]
                    == buf[readPos + len]) {
                // No need to look for longer matches than niceLenLimit
                // because we only are updating the tree, not returning
                // matches found to the caller.
                do {
                    if (++len == niceLenLimit) {
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return;
                    }
                } while (buf[readPos + len - delta]
                        == buf[readPos + len]);
            }

            if ((buf[readPos + len - delta]
                    & 0xFF)
                    < (buf[readPos + len]
                    & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            } else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }
    }

    @Override
    public void skipBytes(int amount) {
        while (amount-- > 0) {
            int niceLenLimit = niceLen;
            int avail = advance();

            // An avail of 0 still counts against amount, so the loop ends even at end of input.
            if (avail < niceLenLimit) {
                if (avail == 0)
                    continue;

                niceLenLimit = avail;
            }

            hash.hash(buf, readPos);
            int currentMatch = hash.getPos4();
            hash.update(pos);

            skip(niceLenLimit, currentMatch);
        }
    }
}
