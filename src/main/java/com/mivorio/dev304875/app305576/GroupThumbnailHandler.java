package com.mivorio.dev304875.app305576;

final class GroupThumbnailHandler extends com.a.a.a.a
{
    final FeedRules owner;
    
    GroupThumbnailHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
    {
        super(c, s, as);
        owner = feedrules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        ((RssEntryParser)obj).setValue("thumb", s);
    }
}
