package com.dianping.luban;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.util.LinkedList;
import java.util.List;

/**
 * A module's patch (diff-match-patch's text form) read and applied to the cached text of the
 * module: applyPatches answers the new text and which patches took.
 */
class LubanPatch {

    /** One patch of a module's patch text. */
    static class Patch {
        final DiffMatchPatch.Patch patch;

        Patch(DiffMatchPatch.Patch patch) {
            this.patch = patch;
        }
    }

    private final DiffMatchPatch dmp = new DiffMatchPatch();

    List<Patch> parsePatches(String text) {
        LinkedList<Patch> patches = new LinkedList<>();
        for (DiffMatchPatch.Patch p : dmp.patchFromText(text)) {
            patches.add(new Patch(p));
        }
        return patches;
    }

    /** {new text, boolean[] of the patches that applied}. */
    Object[] applyPatches(LinkedList<Patch> patches, String text) {
        LinkedList<DiffMatchPatch.Patch> raw = new LinkedList<>();
        for (Patch p : patches) {
            raw.add(p.patch);
        }
        return dmp.patchApply(raw, text);
    }
}
