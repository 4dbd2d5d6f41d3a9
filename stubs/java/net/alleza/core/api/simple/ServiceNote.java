// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.simple;

import net.alleza.api.simple.Note;
import net.alleza.api.simple.NoteCrup;

public interface ServiceNote extends ServiceLabeled<Note, NoteCrup> {
}
