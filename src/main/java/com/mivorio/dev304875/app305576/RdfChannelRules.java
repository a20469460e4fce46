package com.mivorio.dev304875.app305576;

import java.util.ArrayList;

/**
 * RDF rules for items nested in the channel element, plus the channel image. Added next to
 * RdfRules for every RDF feed, so its item path differs from RdfRules's.
 */
final class RdfChannelRules extends RdfRules
{
    @Override
    public final void addExtraRules(ArrayList rules)
    {
        FeedBuilder.addTextRule(rules, "channel_image", RDF + "/" + RSS1 + "image/" + RSS1 + "url");
    }

    @Override
    public final String getItemPath()
    {
        return RDF + "/" + RSS1 + "channel/" + RSS1 + "item";
    }
}
