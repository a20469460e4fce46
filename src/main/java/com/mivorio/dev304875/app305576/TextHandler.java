package com.mivorio.dev304875.app305576;

final class TextHandler extends com.a.a.a.a
{
    final String key;

    TextHandler(com.a.a.a.c c, String s, String as[], String s1)
    {
        super(c, s, as);
        key = s1;
    }

    /**
     * Only leading whitespace is removed before storing; trailing whitespace is kept.
     */
    @Override
    public final void a(String s, Object obj)
    {
        ((RssEntryParser)obj).setValue(key, s.replaceAll("^\\s+", ""));
    }
}
