/**
 * Marks a position in a growing byte buffer that jumps can refer to before that position is known.
 * Once resolve has set status bit 2 and position, put writes the relative offset directly. Before
 * that, put writes a placeholder and records a (source, placeholder index) pair in forwards, which
 * resolve later patches. markSubroutine replaces forwards with a bit set once it sets bit 0x400,
 * and links its work stack through nextBasicBlock.
 */
public final class Label
{

    int status;
    int inputStackTop;
    int position;
    private int forwardReferences;
    private int forwards[];
    int limitation;
    int stackMax;
    BasicBlock block;
    Label next;
    Edge subroutine;
    Label nextBasicBlock;

    final void put(ByteVector out, int i, boolean flag)
    {
        if((status & 2) == 0)
        {
            if(flag)
            {
                // A 4-byte reference is stored as -1 - i so resolve can tell it from a 2-byte one.
                // For example, i = 10 is stored as -11 and later rebuilt as position - 11 + 1 =
                // position - 10.
                addForwardReference(-1 - i, out.length);
                out.putInt(-1);
            } else
            {
                addForwardReference(i, out.length);
                out.putShort(-1);
            }
        } else
        if(flag)
            out.putInt(position - i);
        else
            out.putShort(position - i);
    }

    private void addForwardReference(int i, int j)
    {
        if(forwards == null)
            forwards = new int[6];
        // The array grows by six ints, which is three pairs; pairs are always appended together,
        // so the count stays even.
        if(forwardReferences >= forwards.length)
        {
            int grown[] = new int[forwards.length + 6];
            System.arraycopy(forwards, 0, grown, 0, forwards.length);
            forwards = grown;
        }
        forwards[forwardReferences++] = i;
        forwards[forwardReferences++] = j;
    }

    final boolean resolve(int i, byte code[])
    {
        boolean flag = false;
        status |= 2;
        position = i;
        int k;
        for(k = 0; k < forwardReferences;)
        {
            int i1 = forwards[k++];
            int j = forwards[k++];
            if(i1 >= 0)
            {
                int l;
                // 0xffff8000 is -32768 as an int, so this tests whether the offset fits a signed
                // short. The patched opcode is the byte just before the placeholder, and a true
                // result tells the caller that some jump was widened.
                if((l = i - i1) < 0xffff8000 || l > 32767)
                {
                    // offset does not fit in 16 bits: turn the jump opcode into its wide marker form
                    int j1;
                    if((j1 = code[j - 1] & 0xff) <= 168)
                        code[j - 1] = (byte)(j1 + 49);
                    else
                        code[j - 1] = (byte)(j1 + 20);
                    flag = true;
                }
                code[j++] = (byte)(l >>> 8);
                code[j] = (byte)l;
            } else
            {
                int k1 = (i + i1) + 1;
                code[j++] = (byte)(k1 >> 24);
                code[j++] = (byte)(k1 >>> 16);
                code[j++] = (byte)(k1 >>> 8);
                code[j] = (byte)k1;
            }
        }

        return flag;
    }

    final Label getFirst()
    {
        return block != null ? block.owner : this;
    }

    // Walks the blocks reachable from this label: with a caller label it adds return edges,
    // otherwise it marks each block with the subroutine bit given by l (word index << 32 | mask).
    final void markSubroutine(Label label, long l, int i)
    {
        // A popped label's link is cleared, and a successor whose link is non-null is not pushed
        // again.
        for(Label stack = this; stack != null;)
        {
            Label current = stack;
            stack = stack.nextBasicBlock;
            current.nextBasicBlock = null;
            if(label != null)
            {
                // Bit 0x800 makes each label be handled once in this pass.
                if((current.status & 0x800) != 0)
                    continue;
                current.status |= 0x800;
                if((current.status & 0x100) != 0)
                {
                    Label caller = label;
                    Label target = current;
                    boolean flag;
                    // A return edge is added only when the two labels share no bit, compared word
                    // by word over the target's length.
                    if((current.status & 0x400) != 0 && (caller.status & 0x400) != 0)
                    {
                        flag = false;
                        for(int j = 0; j < target.forwards.length; j++)
                        {
                            if((target.forwards[j] & caller.forwards[j]) == 0)
                                continue;
                            flag = true;
                            break;
                        }

                    } else
                    {
                        flag = false;
                    }
                    if(!flag)
                    {
                        Edge edge;
                        (edge = new Edge()).stack = current.limitation;
                        edge.limit = caller.subroutine.limit;
                        edge.successor = current.subroutine;
                        current.subroutine = edge;
                    }
                }
            } else
            {
                // l holds the word index in its high 32 bits and the mask in its low ones, so bit
                // 37 is word 1 with mask 1 << 5. The set is sized for i bits: i = 40 gives (40 -
                // 1) / 32 + 1 = 2 words.
                long l1 = l;
                int k = i;
                Label marked = current;
                if((current.status & 0x400) != 0)
                    if((marked.forwards[(int)(l1 >>> 32)] & (int)l1) != 0)
                        continue;
                if((marked.status & 0x400) == 0)
                {
                    marked.status |= 0x400;
                    marked.forwards = new int[(k - 1) / 32 + 1];
                }
                marked.forwards[(int)(l1 >>> 32)] |= (int)l1;
            }
            for(Edge link = current.subroutine; link != null; link = link.successor)
            {
                // With status bit 0x80 set, the second edge of the list is not followed.
                if((current.status & 0x80) != 0 && link == current.subroutine.successor || link.limit.nextBasicBlock != null)
                    continue;
                link.limit.nextBasicBlock = stack;
                stack = link.limit;
            }

        }

    }

    public final String toString()
    {
        return "L" + System.identityHashCode(this);
    }
}
