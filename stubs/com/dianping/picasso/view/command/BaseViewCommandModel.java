package com.dianping.picasso.view.command;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.Unarchived;

/**
 * Stand-in for the Picasso renderer's view command (the maker's renderer, not in the tree): what
 * a page asks one of its views to do, read from the JS engine's binary form. A command kind reads
 * its own members in readExtraProperty; one no kind knows is passed over.
 */
public class BaseViewCommandModel implements Decoding {

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        for (int member; (member = unarchived.readMemberHash16()) > 0; ) {
            readExtraProperty(member, unarchived);
        }
    }

    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        unarchive.skipAny();
    }
}
