package com.mivorio.dev304875.app305576;

final class MrssContentThumbHandler extends com.a.a.a.a
{
    final FeedRules owner;
    
    MrssContentThumbHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
    {
        super(c, s, as);
        owner = feedrules;
    }

    /**
     * Every value is stored as thumb, replacing any earlier one; the index is ignored.
     */
    @Override
    public final void a(int i, String s, Object obj)
    {
        ((RssEntryParser)obj).setValue("thumb", s);
    }
}
