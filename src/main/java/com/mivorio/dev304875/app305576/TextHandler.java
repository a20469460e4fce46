package com.mivorio.dev304875.app305576;

import com.xmlrules.parser.rules.BaseParseRule;
import com.xmlrules.parser.rules.RuleType;

final class TextHandler extends BaseParseRule
{
    final String key;

    TextHandler(RuleType c, String s, String as[], String s1)
    {
        super(c, s, as);
        key = s1;
    }

    /**
     * Only leading whitespace is removed before storing; trailing whitespace is kept.
     */
    @Override
    public final void onText(String s, Object obj)
    {
        ((RssEntryParser)obj).setValue(key, s.replaceAll("^\\s+", ""));
    }
}
